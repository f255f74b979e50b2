/*
 * Extends BodyCoord with productType, order and distance strings. Each starts null and is set
 * through its setter before Gson serializes the object together with the inherited fields.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyComparatorItv extends BodyCoord {

    @SerializedName("productType")
    private String productType;

    @SerializedName("order")
    private String order;

    @SerializedName("distance")
    private String distance;

    public BodyComparatorItv() {
        super();
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
