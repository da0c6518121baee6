// Stand-in for AppCompat's Toolbar: only its expanded-menu presenter.
package androidx.appcompat.widget;

import android.view.MenuItem;

public class Toolbar {
    public ExpandedMenuPresenter expandedMenuPresenter;

    public static class ExpandedMenuPresenter {
        public MenuItem expandedItem;
    }
}
