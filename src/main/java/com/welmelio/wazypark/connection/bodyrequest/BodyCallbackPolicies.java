/*
 * Bundles a vehicle id with four strings into a JSON body whose keys come from each field's
 * @SerializedName. All five values are set through the constructor, and each setter replaces one
 * before Gson serializes the object.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyCallbackPolicies {

    @SerializedName("idVehicle")
    private int idVehicle;

    @SerializedName("beeper")
    private String beeper;

    @SerializedName("phone")
    private String phone;

    @SerializedName("company")
    private String company;

    @SerializedName("insurance")
    private String insurance;

    /**
     * The four String parameters share a type, so passing, say, phone and company in swapped order
     * is not caught at compile time.
     */
    public BodyCallbackPolicies(int idVehicle, String beeper, String phone, String company, String insurance) {
        this.idVehicle = idVehicle;
        this.beeper = beeper;
        this.phone = phone;
        this.company = company;
        this.insurance = insurance;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setBeeper(String beeper) {
        this.beeper = beeper;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }
}
