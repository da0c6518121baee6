/*
 * Holds the autocomplete field and its checkable end icon; setIconChecked passes the state
 * straight to the icon.
 */
package endicon;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;

/**
 * The dropdown end icon is checked while the popup shows; popupShowing records the last state.
 */
public final class DropdownIconDelegate {
    public final AutoCompleteTextView autoCompleteView;
    public final Checkable icon;
    public boolean popupShowing;

    public DropdownIconDelegate(AutoCompleteTextView autoCompleteView, Checkable icon) {
        this.autoCompleteView = autoCompleteView;
        this.icon = icon;
    }

    public void setIconChecked(boolean checked) {
        // Only the icon changes; popupShowing is not touched here.
        icon.setChecked(checked);
    }
}
