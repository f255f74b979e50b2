/*
 * Response with a Coordinates object and a SitePremiumSearch list, under the same keys as
 * RespGetOffered. The class chosen for parsing decides the element type of sites.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Coordinates;
import com.welmelio.wazypark.model.SitePremiumSearch;

import java.util.ArrayList;

public class RespGetRequested extends RespStatus {

    @SerializedName("coordinates")
    private Coordinates coordinates;
    @SerializedName("sites")
    private ArrayList<SitePremiumSearch> sites;

    public ArrayList<SitePremiumSearch> getSites() {

        return this.sites;
    }

    @SuppressWarnings("unused")
    public Coordinates getCoordinates() {

        return this.coordinates;
    }
}
