// Stand-in for a shrunk Material time picker class: f() runs the work it was made with.
package com.google.android.material.timepicker;

public class e_2 {
    private final Runnable work;

    public e_2(Runnable work) {
        this.work = work;
    }

    public void f() {
        work.run();
    }
}
