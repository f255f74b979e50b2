/*
 * Warranty form request body serialized by Gson: contact fields name, email, phone and zip plus
 * the vehicle's brand and model, each a string set by its own setter and written under the same
 * JSON key.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyRegisterWarrantyForm {

    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("zip")
    private String zip;
    /**
     * Brand and model are sent as texts, not ids.
     */
    @SerializedName("brand")
    private String brand;
    @SerializedName("model")
    private String model;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
