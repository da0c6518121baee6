// Stand-in for androidx's LiveData: observeForever adds an observer.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LiveData<T> {
    public final List<T> observers = new ArrayList<>();

    public void observeForever(T observer) {
        observers.add(observer);
    }
}
