/*
 * Holds a point balance entry read by Gson and exposes it through ObjetoFilter, where id() is the
 * idPointCarnet value and nombre() is the points text; both extra slots are null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class PointCarnet implements ObjetoFilter {

    @SerializedName("idPointCarnet")
    private String idPoint;
    @SerializedName("points")
    private String points;

    public String getIdPoint() {
        return idPoint;
    }

    public String getPoints() {
        return points;
    }

    /**
     * Changing points also changes what nombre() reports.
     */
    public void setPoints(String points) {
        this.points = points;
    }

    @Override
    public String id() {
        return idPoint;
    }

    @Override
    public String nombre() {
        return points;
    }

    @Override
    public String extra1() {
        return null;
    }

    @Override
    public String extra2() {
        return null;
    }
}
