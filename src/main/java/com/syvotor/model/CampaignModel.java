package com.syvotor.model;

import com.syvotor.data.CampaignData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills the list from the JSON key "Campaigns"; it stays null when that key is missing.
 */
public class CampaignModel {

    @SerializedName("Campaigns")
    private List<CampaignData> Campaigns;
}
