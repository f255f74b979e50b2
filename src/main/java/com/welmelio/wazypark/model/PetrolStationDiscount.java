/*
 * Holds one discount entry for a petrol station type, built either by Gson from JSON or directly
 * through its constructor, and read back through getters only.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PetrolStationDiscount implements Serializable{

    @SerializedName("typePetrolStation")
    private String typePetrol;
    @SerializedName("typeDiscount")
    private String typeDiscount;
    @SerializedName("discount")
    private String discount;

    /**
     * Stores the three values as given, with no null or format checks; the class has no setters,
     * so they stay fixed afterwards.
     */
    public PetrolStationDiscount(String typePetrol, String typeDiscount, String discount) {
        this.typePetrol = typePetrol;
        this.typeDiscount = typeDiscount;
        this.discount = discount;
    }

    public String getTypePetrol() {
        return typePetrol;
    }

    public String getTypeDiscount() {
        return typeDiscount;
    }

    public String getDiscount() {
        return discount;
    }
}
