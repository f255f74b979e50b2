/*
 * Extends BodyCoord with comparison type, order, distance and days strings, all null until their
 * setters run, and Gson serializes them alongside the inherited fields.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyComparatorParking extends BodyCoord {
    /**
     * compType is written under the JSON key comparisonType, which setCompType fills.
     */
    @SerializedName("comparisonType")
    private String compType;

    @SerializedName("order")
    private String order;

    @SerializedName("distance")
    private String distance;

    @SerializedName("days")
    private String days;

    public BodyComparatorParking() {
        super();
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
