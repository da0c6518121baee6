/*
 * An action applied to one view that hands its caller a boolean result.
 */
package accessibility;

import android.view.View;

public interface ViewCommand {
    boolean perform(View view);
}
