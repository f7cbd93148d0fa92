/*
 * Base for the HTTP clients: subclasses set BaseUrl and build request URLs. These methods log each
 * URL, hand the request to the shared HTTPService instance and return its response data.
 */
package com.syvotor.services;

import android.util.Log;

import com.syvotor.data.HTTPResponseData;

import java.util.Map;

public class BaseServer {

    protected String BaseUrl;
    public HTTPResponseData sendHttpGetRequest(String url, String content_type, Map<String,String> header)
    {
        Log.d("RocketMan", "BaseServer GET request URL=" + url);

        return  HTTPService.getInstance().executeGet(url, content_type, header);
    }

    /**
     * Sends a GET with no extra headers by passing a null header map.
     */
    public HTTPResponseData sendHttpGetRequest(String url, String content_type) {
        return sendHttpGetRequest(url, content_type, null);
    }

    public HTTPResponseData sendHttpPostRequest(String url, String content_type, Map<String, String> param, String jsonObject)
    {
        Log.d("RocketMan", "BaseServer POST request URL=" + url);

        return HTTPService.getInstance().executePost(url, content_type, param, jsonObject);
    }

    public String getBaseUrl()
    {
        return BaseUrl;
    }
}
