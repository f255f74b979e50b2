/*
 * Response with a Coordinates object and a SitePremium list from the key sites. RespGetRequested
 * uses the same keys but parses sites as SitePremiumSearch.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Coordinates;
import com.welmelio.wazypark.model.SitePremium;

import java.util.ArrayList;

public class RespGetOffered extends RespStatus {

    @SerializedName("coordinates")
    private Coordinates coordinates;
    @SerializedName("sites")
    private ArrayList<SitePremium> sites;

    public ArrayList<SitePremium> getSites() {

        return this.sites;
    }

    public Coordinates getCoordinates() {

        return this.coordinates;
    }
}
