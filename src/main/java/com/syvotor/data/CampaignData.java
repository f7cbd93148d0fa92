package com.syvotor.data;

/**
 * One campaign of the campaigns reply. No accessors; Gson fills the fields by name.
 */
public class CampaignData {

    private String ID;
    private String Type;
    private String Title;
    private String Message;
    private String Link;
    private String Image;
    private double Lat;
    private double Lng;
}
