/*
 * The behavior and state are captured at construction and applied through setStateInternal when
 * the task runs, so the change can happen later on whichever thread runs it.
 */
package ui;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Applies a state to a side sheet; kind 1, applying it, is the only kind there is.
 */
public final class StateRunnable implements Runnable {
    public final SideSheetBehavior<?> behavior;
    public final int state;

    public StateRunnable(SideSheetBehavior<?> behavior, int state, int kind) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public void run() {
        behavior.setStateInternal(state);
    }
}
