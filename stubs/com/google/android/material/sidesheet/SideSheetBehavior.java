// Stand-in for Material's side sheet behaviour: its view, drag helper and state (shrunk names n, i, h, r).
package com.google.android.material.sidesheet;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.Reference;

public class SideSheetBehavior<V extends View> {
    public Reference<V> n;
    public ViewDragHelper i;
    public int h;

    public void r(int state) {
        h = state;
    }
}
