/*
 * Callback passing a flag that says whether to navigate to login.
 */
package com.syvotor.interfaces;

public interface OnNavigateToLoginListener {
    void onNavigateToLogin(boolean navigateToLogin);
}
