/*
 * A delegate holding the context it was made with; the field can be reassigned later.
 */
package delegate;

import android.content.Context;

public final class AppDelegateImpl extends AppDelegate {
    public Context context;

    public AppDelegateImpl(Context context) {
        this.context = context;
    }
}
