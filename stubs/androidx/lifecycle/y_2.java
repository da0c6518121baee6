// Stand-in for androidx's LiveData (shrunk name y_2): h adds an observer.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class y_2<T> {
    public final List<T> observers = new ArrayList<>();

    public void h(T observer) {
        observers.add(observer);
    }
}
