// Stand-in for the Taplytics SDK: told the value of a TaplyticsVar.
package com.taplytics.sdk;

public interface TaplyticsVarListener {
    void variableUpdated(Object value);
}
