/*
 * Callback letting a fragment react when back is pressed.
 */
package com.syvotor.interfaces;

public interface OnFragmentBackPressListener {
    void onBackPress();
}
