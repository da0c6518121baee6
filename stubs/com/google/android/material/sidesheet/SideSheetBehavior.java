// Stand-in for Material's side sheet behaviour: its view, drag helper and state.
package com.google.android.material.sidesheet;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.Reference;

public class SideSheetBehavior<V extends View> {
    public Reference<V> viewRef;
    public ViewDragHelper viewDragHelper;
    public int state;

    /**
     * Only stores the state. Material's version also notifies callbacks.
     */
    public void setStateInternal(int state) {
        this.state = state;
    }
}
