/*
 * Callback receiving the raw response string of a mailing list request.
 */
package com.syvotor.interfaces;

public interface OnMailingListAPIListener {
    void onMailingListResult(String response);
}
