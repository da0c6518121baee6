/*
 * Wraps one LiveData of untyped values that observers can be added to.
 */
package session;

import androidx.lifecycle.LiveData;

public final class StateHolder {
    public final LiveData<Object> liveData = new LiveData<>();
}
