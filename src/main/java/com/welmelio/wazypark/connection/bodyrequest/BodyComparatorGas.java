/*
 * Adds fuel, ordering, distance and brand filter strings to the fields inherited from BodyCoord,
 * and Gson writes both sets into one JSON object.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyComparatorGas extends BodyCoord {

    @SerializedName("fuelType")
    private String fuelType;

    @SerializedName("order")
    private String order;

    @SerializedName("distance")
    private String distance;

    /**
     * The field brandGas is sent under the key filterBrandPetrol, so setBrandGas fills that JSON
     * key.
     */
    @SerializedName("filterBrandPetrol")
    private String brandGas;

    public BodyComparatorGas() {
        super();
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setBrandGas(String brandGas) {
        this.brandGas = brandGas;
    }
}
