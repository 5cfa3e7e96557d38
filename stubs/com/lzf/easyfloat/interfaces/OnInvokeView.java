/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: called with the floating
 * view once it is inflated, before it is added to the window.
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
