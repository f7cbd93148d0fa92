/*
 * A lazily created singleton whose two public calls both go through execute. execute opens the
 * connection, sets timeouts and headers, writes any body, then reads the status and the body into
 * HTTPResponseData. GET sends the given headers and no body. POST sends the content type and the
 * body but no extra headers. An IOException is logged, and the response keeps whatever was set
 * before the failure.
 */
package com.syvotor.services;

import android.util.Log;

import com.syvotor.data.HTTPResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection, shared by every server class. A failed connection
 * gives a response with null content and status 0.
 */
public class HTTPService {

    /**
     * In milliseconds: 15 s to connect and 30 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The holder class is loaded on the first getInstance call. JVM class initialization makes
     * that single creation thread-safe without locking.
     */
    private static class HTTPServiceHolder {
        private static final HTTPService mInstance = new HTTPService();
    }

    private HTTPService() {
    }

    public static HTTPService getInstance() {
        return HTTPServiceHolder.mInstance;
    }

    public HTTPResponseData executeGet(String url, String contentType, Map<String, String> headers) {
        return execute("GET", url, contentType, headers, null);
    }

    /**
     * Sends jsonBody as the body. Every caller passes params as null, so they are not sent.
     */
    public HTTPResponseData executePost(String url, String contentType, Map<String, String> params, String jsonBody) {
        return execute("POST", url, contentType, null, jsonBody);
    }

    /**
     * A null contentType sends no Content-Type header. Header entries with null values are
     * skipped.
     */
    private HTTPResponseData execute(String method, String url, String contentType, Map<String, String> headers, String body) {
        HTTPResponseData responseData = new HTTPResponseData();
        HttpURLConnection conn = null;
        try {
            // Android's connection encodes spaces in the address itself; the JVM's sends them raw.
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getValue() != null) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream, or the connection refuses to give
                // an output stream.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            responseData.setStatusCode(status);
            // Status 400 and above is read from the error stream, so server error bodies still
            // reach content. For example, a 404 with a body keeps both. getErrorStream can return
            // null, which leaves content null.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Bytes are collected in 4096-byte chunks and decoded once at the end, so a
                    // multi-byte UTF-8 character split across chunks still decodes correctly.
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                    responseData.setContent(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // Only IOException is caught. If it is thrown after getResponseCode, the status stays
            // set and the content stays null.
            Log.e("RocketMan", "HTTPService " + method + " failed for " + url, e);
        } finally {
            if (conn != null) {
                // The connection is disconnected in finally, on both success and failure.
                conn.disconnect();
            }
        }
        return responseData;
    }
}
