/*
 * Holds a named map outline as a centre point and a list of Coordinates, filled by Gson; the list
 * is null when the JSON omits it and is returned without copying.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SitePremiumMap {

    @SerializedName("nameMap")
    private String nameMap;
    @SerializedName("centre")
    private Coordinates centre;
    @SerializedName("coordinates")
    private ArrayList<Coordinates> coordinates;

    public ArrayList<Coordinates> getCoordinates() {
        return coordinates;
    }

    public Coordinates getCentre() {
        return centre;
    }

    public String getNameMap() {
        return nameMap;
    }
}
