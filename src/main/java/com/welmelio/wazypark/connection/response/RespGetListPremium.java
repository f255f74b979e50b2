/*
 * Response with two SitePremium lists: getSitesO returns the one from sitesOffered and getSitesR
 * the one from sitesRequested. Each is null when its key is missing.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.SitePremium;

import java.util.ArrayList;

public class RespGetListPremium extends RespStatus {

    @SerializedName("sitesOffered")
    private ArrayList<SitePremium> sitesO;
    @SerializedName("sitesRequested")
    private ArrayList<SitePremium> sitesR;

    public ArrayList<SitePremium> getSitesO() {

        return this.sitesO;
    }

    @SuppressWarnings("unused")
    public ArrayList<SitePremium> getSitesR() {

        return this.sitesR;
    }
}
