/*
 * Holds the fields of a JSON request body that Gson builds from this object, with each field's
 * @SerializedName giving its JSON key. The constructor fills all nine fields at once, and each
 * setter replaces one value before the object is serialized. There are no getters, so the values
 * are read back only through serialization.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyActiveLegal {

    /**
     * idVehicle is a primitive int, so it is always written, as 0 if no value was given. A String
     * field passed as null is left out under Gson's default settings.
     */
    @SerializedName("idVehicle")
    private int idVehicle;

    @SerializedName("name")
    private String name;

    @SerializedName("surname")
    private String surname;

    @SerializedName("idGender")
    private String idGender;

    @SerializedName("nif")
    private String nif;

    @SerializedName("zip")
    private String zip;

    /**
     * idFormat is a String here, so it goes out as a JSON string.
     */
    @SerializedName("idFormat")
    private String idFormat;

    @SerializedName("plate")
    private String plate;

    @SerializedName("phone")
    private String phone;

    public BodyActiveLegal(int idVehicle, String name, String surname, String idGender, String nif, String zip,
                           String idFormat, String plate, String phone) {
        this.idVehicle = idVehicle;
        this.name = name;
        this.surname = surname;
        this.idGender = idGender;
        this.nif = nif;
        this.zip = zip;
        this.idFormat = idFormat;
        this.plate = plate;
        this.phone = phone;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setIdGender(String idGender) {
        this.idGender = idGender;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setIdFormat(String idFormat) {
        this.idFormat = idFormat;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
