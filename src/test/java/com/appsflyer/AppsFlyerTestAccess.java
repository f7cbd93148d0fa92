package com.appsflyer;

/** Lets tests hand attribution data to the listener the AppsFlyer stand-in keeps. */
public final class AppsFlyerTestAccess {

    public static AppsFlyerConversionListener listener() {
        return AppsFlyerLib.getConversionListener();
    }
}
