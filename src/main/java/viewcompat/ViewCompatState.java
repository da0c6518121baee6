package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewCompatState {
    public static final WeakHashMap<View, Object> registry = new WeakHashMap<>();
}
