/*
 * Callback invoked with the string id of a created document.
 */
package com.syvotor.interfaces;

public interface OnDocumentCreateListener {
    void onDocumentCreated(String sID);
}
