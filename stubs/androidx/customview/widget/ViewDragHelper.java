// Stand-in for androidx's drag helper: a settle runs for settleSteps more steps.
package androidx.customview.widget;

public class ViewDragHelper {
    public int settleSteps;

    /**
     * Takes no argument, unlike androidx's continueSettling(boolean deferCallbacks).
     */
    public boolean continueSettling() {
        if (settleSteps <= 0) {
            return false;
        }
        settleSteps--;
        return true;
    }
}
