/*
 * Response parsed by Gson that adds a list of SitePremiumMap entries to the status fields from
 * RespStatus. The getter returns the parsed list itself, not a copy.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.SitePremiumMap;

import java.io.Serializable;
import java.util.ArrayList;

public class RespArea extends RespStatus implements Serializable {

    @SerializedName("sitePremiumMaps")
    private ArrayList<SitePremiumMap> sitePremiumMaps;

    public ArrayList<SitePremiumMap> getSitePremiumMaps() {

        return this.sitePremiumMaps;
    }
}
