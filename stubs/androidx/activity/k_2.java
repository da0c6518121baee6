// Stand-in for a shrunk androidx.activity class: b() runs the work it was made with.
package androidx.activity;

public class k_2 {
    private final Runnable work;

    public k_2(Runnable work) {
        this.work = work;
    }

    public void b() {
        work.run();
    }
}
