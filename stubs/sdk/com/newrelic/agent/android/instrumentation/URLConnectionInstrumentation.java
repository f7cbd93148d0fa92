// Stand-in for the New Relic agent: hands back the connection it is given.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class URLConnectionInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
