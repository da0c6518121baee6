/*
 * Pairs an int state with a receiver that plays one of two roles. As a ViewCommand it treats the
 * receiver as a SideSheetBehavior and applies the state: deferred by posting when a layout is
 * pending on an attached view, run at once otherwise, or only stored when no view is held. As a
 * two-argument function it treats the receiver as a PluginManager and sends the state with a
 * callback id and message.
 */
package app.handlers;

import accessibility.ViewCommand;

import functions.BinaryFunction;

import lang.UnitValue;

import android.view.View;
import android.view.ViewParent;

import app.tauri.plugin.PluginManager;

import com.google.android.material.sidesheet.SideSheetBehavior;

import strings.StringConcat;

import ui.StateRunnable;

import viewcompat.ViewAttachment;

import java.lang.ref.Reference;

public final class StateChangeHandler implements BinaryFunction, ViewCommand {
    public final Object receiver;
    public final int state;

    public StateChangeHandler(int state, Object receiver) {
        this.receiver = receiver;
        this.state = state;
    }

    @Override
    public final boolean perform(View child) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.receiver;
        int newState = this.state;
        // States 1 and 2 are rejected; state 1 yields "STATE_DRAGGING should not be set
        // externally." and 2 yields the SETTLING wording.
        if (newState == 1 || newState == 2) {
            throw new IllegalArgumentException(StringConcat.concat(new StringBuilder("STATE_"), newState != 1 ? "SETTLING" : "DRAGGING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.viewRef;
        if (reference != null && reference.get() != null) {
            View view = (View) sideSheetBehavior.viewRef.get();
            StateRunnable runnable = new StateRunnable(sideSheetBehavior, newState, 1);
            ViewParent parent = view.getParent();
            // Defer the change until the pending layout pass has run
            if (parent != null && parent.isLayoutRequested()) {
                if (ViewAttachment.isAttachedToWindow(view)) {
                    view.post(runnable);
                    return true;
                }
            }
            runnable.run();
        } else {
            // Without a live view, only the stored state changes.
            sideSheetBehavior.setStateInternal(newState);
        }
        // Every path that does not throw reports the command as handled.
        return true;
    }

    @Override
    public final Object invoke(Object id, Object data) {
        // The leading 0L is passed unchanged on every call; id and data must be a Long and a
        // String.
        PluginManager.sendStateMessage(0L, (PluginManager) this.receiver, this.state, (Long) id, (String) data);
        return UnitValue.INSTANCE;
    }
}
