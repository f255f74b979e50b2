/*
 * Gson-decoded reply carrying the inherited status and three separate Campaign lists, one per JSON
 * key.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Campaign;

import java.util.ArrayList;

public class RespListadoCampaign extends RespStatus {
    @SerializedName("campaigns")
    private ArrayList<Campaign> campaigns;
    /**
     * Suffix V marks the list from "campaignsVehicle" and suffix P the one from
     * "campaignsPersonal"; each is null on its own when its key is absent.
     */
    @SerializedName("campaignsVehicle")
    private ArrayList<Campaign> campaignsV;
    @SerializedName("campaignsPersonal")
    private ArrayList<Campaign> campaignsP;

    public ArrayList<Campaign> getCampaigns() {
        return campaigns;
    }

    public ArrayList<Campaign> getCampaignsV() {
        return campaignsV;
    }

    public ArrayList<Campaign>getCampaignsP() {
        return campaignsP;
    }
}
