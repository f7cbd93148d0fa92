// Stand-in for the Taplytics SDK: a variable holds its default unless a test set a value
// (Taplytics.setVariable); the listener is called once with that value on the main thread.
package com.taplytics.sdk;

import android.os.Handler;
import android.os.Looper;

public class TaplyticsVar<T> {

    public T value;

    @SuppressWarnings("unchecked")
    public TaplyticsVar(String name, T defaultValue, TaplyticsVarListener listener) {
        value = Taplytics.variables.containsKey(name) ? (T) Taplytics.variables.get(name) : defaultValue;
        final T current = value;
        new Handler(Looper.getMainLooper()).post(() -> listener.variableUpdated(current));
    }
}
