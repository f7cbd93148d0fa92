/*
 * Turns one static dev-or-production flag into a storage instance name and a server label; the
 * flag defaults to false, which selects production.
 */
package com.syvotor.common;

public class FirebaseWrapper {

    public static boolean isTargetingDev;

    public static String getFirebaseInstanceName() {
        if (isTargetingDev) {
            return Constants.FIRESTORE_ROCKETMAN_DEV;
        } else {
            return Constants.FIRESTORE_ROCKETMAN_STORAGE;
        }
    }

    public static String getServerName() {
        if (isTargetingDev) {
            return "dev";
        } else {
            return "prod";
        }
    }
}
