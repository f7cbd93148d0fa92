/*
 * Callback pair: one method gets the response text, the other the exception.
 */
package com.syvotor.interfaces;

public interface OnVolleyResponseListener {
    void onVolleyResponse(String result);
    void onVolleyResponseError(Exception error);
}
