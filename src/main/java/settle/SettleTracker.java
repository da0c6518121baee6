/*
 * settleTo always records the newest target. Once a task is posted, settlePosted stays true here,
 * so repeated calls only update targetState.
 */
package settle;

import android.view.View;

import app.dispatch.UiTaskRunnable;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Keeps a side sheet settling toward targetState, one animation frame at a time.
 */
public final class SettleTracker {
    public final SideSheetBehavior<?> behavior;
    public int targetState;
    public boolean settlePosted;

    public SettleTracker(SideSheetBehavior<?> behavior) {
        this.behavior = behavior;
    }

    public void settleTo(int state) {
        // If the behavior has no view reference, or the reference returns null, the call is
        // ignored and targetState stays unchanged.
        View sheet = behavior.viewRef == null ? null : behavior.viewRef.get();
        if (sheet == null) {
            return;
        }
        targetState = state;
        if (!settlePosted) {
            sheet.postOnAnimation(new UiTaskRunnable(9, this));
            settlePosted = true;
        }
    }
}
