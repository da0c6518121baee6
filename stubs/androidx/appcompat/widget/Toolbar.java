// Stand-in for AppCompat's Toolbar: only its expanded-menu presenter (shrunk name o0).
package androidx.appcompat.widget;

import android.view.MenuItem;

public class Toolbar {
    public ExpandedMenuPresenter o0;

    public static class ExpandedMenuPresenter {
        public MenuItem expandedItem;
    }
}
