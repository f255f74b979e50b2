/*
 * Points-of-interest reply: RespStatus fields plus the list of Poi read from "pois", null when the
 * key is missing.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Poi;

import java.util.ArrayList;

public class RespPois extends RespStatus {

    @SerializedName("pois")
    private ArrayList<Poi> pois;

    public ArrayList<Poi> getPois() {
        return pois;
    }
}
