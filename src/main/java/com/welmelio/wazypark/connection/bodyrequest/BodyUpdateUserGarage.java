/*
 * Request body of ten String values: contact details, a vehicle with brand, model and colour,
 * myDefault and a card id. There is no constructor, so each value is set on its own, and Gson
 * writes the private fields under their annotated keys.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyUpdateUserGarage {

    @SerializedName("name")
    private String name;
    @SerializedName("nif")
    private String nif;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * The vehicle id is a String here, unlike the int idVehicle in BodyPark and BodyUnpark, so
     * callers must convert it before setting it.
     */
    @SerializedName("idVehicle")
    private String idVehicle;
    @SerializedName("idBrand")
    private String idBrand;
    @SerializedName("idModel")
    private String idModel;
    @SerializedName("idColour")
    private String idColour;
    /**
     * myDefault is a String too; the caller's value is sent unchanged.
     */
    @SerializedName("myDefault")
    private String myDefault;
    @SerializedName("idCard")
    private String idCard;

    public void setName(String name) {

        this.name = name;
    }

    public void setNif(String nif) {

        this.nif = nif;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    public void setIdVehicle(String idVehicle) {

        this.idVehicle = idVehicle;
    }

    public void setIdBrand(String idBrand) {

        this.idBrand = idBrand;
    }

    public void setIdModel(String idModel) {

        this.idModel = idModel;
    }

    public void setIdColour(String idColour) {

        this.idColour = idColour;
    }

    public void setMyDefault(String myDefault) {

        this.myDefault = myDefault;
    }

    public void setIdCard(String idCard) {

        this.idCard = idCard;
    }
}
