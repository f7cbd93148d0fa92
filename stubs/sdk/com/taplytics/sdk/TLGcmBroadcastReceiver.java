// Stand-in for the Taplytics SDK: push receiver base class; a broadcast with action OPEN or DISMISS
// is handed to pushOpened / pushDismissed, any other to pushReceived. The hooks here do nothing.
package com.taplytics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TLGcmBroadcastReceiver extends BroadcastReceiver {

    private static final String OPEN = "taplytics.push.OPEN";
    private static final String DISMISS = "taplytics.push.DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OPEN.equals(intent.getAction())) {
            pushOpened(context, intent);
        } else if (DISMISS.equals(intent.getAction())) {
            pushDismissed(context, intent);
        } else {
            pushReceived(context, intent);
        }
    }

    public void pushOpened(Context context, Intent intent) {
    }

    public void pushDismissed(Context context, Intent intent) {
    }

    public void pushReceived(Context context, Intent intent) {
    }
}
