/*
 * Describes a petrol station as returned for payment, with its jets and price list as nested
 * Gson-parsed lists of Jet and JetPrice. Unlike most neighbouring models it does not implement
 * Serializable.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PetrolStationPayment {

    @SerializedName("idPetrolStation")
    private String idStation;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    /**
     * jets and prices stay null when the JSON omits the key; the getters hand back the stored
     * lists, so callers that modify them change this object.
     */
    @SerializedName("jets")
    private ArrayList<Jet> jets;
    @SerializedName("type")
    private String type;
    @SerializedName("prices")
    private ArrayList<JetPrice> prices;
    @SerializedName("typePay")
    private String typePay;

    public String getIdStation() {
        return idStation;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public ArrayList<Jet> getJets() {
        return jets;
    }

    public ArrayList<JetPrice> getPrices() {
        return prices;
    }

    public String getTypePay() {
        return typePay;
    }
}
