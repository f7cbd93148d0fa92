package com.syvotor.data;

/**
 * Reply of the discover URL call: the region of the point and the page to show for it. No
 * accessors; Gson fills the fields by name.
 */
public class DiscoverApiResponseModel {

    private String Region;
    private String Url;
}
