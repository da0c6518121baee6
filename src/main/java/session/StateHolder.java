package session;

import androidx.lifecycle.y_2;

public final class StateHolder {
    public final y_2<Object> liveData = new y_2<>();
}
