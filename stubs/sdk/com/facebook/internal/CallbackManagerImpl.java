// Stand-in for the Facebook SDK: keeps the callback that LoginManager registers and hands it every
// activity result.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private Callback callback;

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
