// Stand-in for the Taplytics SDK: push receiver base class; a received broadcast is handed to
// pushReceived, the other push hooks do nothing.
package com.taplytics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TLGcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        pushReceived(context, intent);
    }

    public void pushOpened(Context context, Intent intent) {
    }

    public void pushDismissed(Context context, Intent intent) {
    }

    public void pushReceived(Context context, Intent intent) {
    }
}
