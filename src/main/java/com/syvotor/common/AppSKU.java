/*
 * The one SKU constant has request code 1, and its toString gives "remove_ad" while name() still
 * returns "REMOVE_AD".
 */
package com.syvotor.common;

public enum AppSKU {
	REMOVE_AD(1) {
        @Override
        public String toString() {
            return "remove_ad";
        }
    };

	private final int requestCode;
	
	private AppSKU (final int newValue) {
		requestCode = newValue;
	}

	public int getRequestCode() {	
		return requestCode;
	}

}
