/*
 * Shows or hides the clear icon at once, with no animation. Hiding uses GONE, so the icon takes no
 * layout space.
 */
package endicon;

import android.view.View;

public final class ClearIconDelegate {
    public final View icon;

    public ClearIconDelegate(View icon) {
        this.icon = icon;
    }

    public void animateIcon(boolean show) {
        icon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
