/*
 * Describes a vehicle and its owner as a JSON body that Gson writes, with each field under its
 * @SerializedName key. The constructor sets all eighteen fields, and the setters let a caller
 * change any one of them before serialization. Int fields are written as JSON numbers even when 0,
 * while null Strings are dropped under Gson's default settings.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyActiveWarranty {

    @SerializedName("name")
    private String name;

    @SerializedName("surname")
    private String surname;

    @SerializedName("zip")
    private String zip;

    @SerializedName("nif")
    private String nif;

    @SerializedName("idVehicle")
    private int idVehicle;

    /**
     * idFormat is an int here, so Gson writes it as a JSON number, whereas the same key in
     * BodyActiveLegal is a String and goes out as a JSON string.
     */
    @SerializedName("idFormat")
    private int idFormat;

    @SerializedName("plate")
    private String plate;

    @SerializedName("idBrand")
    private int idBrand;

    @SerializedName("idModel")
    private int idModel;

    @SerializedName("idDoor")
    private int idDoor;

    /**
     * power and codPower are both Strings and are set independently; nothing in this class ties
     * one to the other.
     */
    @SerializedName("power")
    private String power;

    @SerializedName("codPower")
    private String codPower;

    @SerializedName("idColour")
    private int idColour;

    @SerializedName("idVehicleType")
    private int idVehicleType;

    @SerializedName("version")
    private String version;

    @SerializedName("codVersion")
    private String codVersion;

    @SerializedName("idFuel")
    private int idFuel;

    /**
     * The Java name kmsActual differs from the JSON key idKilometerActual. Code that reads the
     * JSON must use the key, while Java callers use setKmsActual or the last constructor argument.
     */
    @SerializedName("idKilometerActual")
    private int kmsActual;

    /**
     * Arguments map one to one onto fields in declaration order, from name through kmsActual. With
     * eighteen positional parameters, many of them ints, swapping two adjacent ints such as
     * idBrand and idModel compiles without error and sends the wrong values.
     */
    public BodyActiveWarranty(String name, String surname, String zip, String nif, int idVehicle, int idFormat, String plate, int idBrand,
                              int idModel, int idDoor, String power, String codPower, int idColour, int idVehicleType, String version, String codVersion,
                              int idFuel, int kmsActual) {
        this.name = name;
        this.surname = surname;
        this.zip = zip;
        this.nif = nif;
        this.idVehicle = idVehicle;
        this.idFormat = idFormat;
        this.plate = plate;
        this.idBrand = idBrand;
        this.idModel = idModel;
        this.idDoor = idDoor;
        this.power = power;
        this.codPower = codPower;
        this.idColour = idColour;
        this.idVehicleType = idVehicleType;
        this.version = version;
        this.codVersion = codVersion;
        this.idFuel = idFuel;
        this.kmsActual = kmsActual;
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

    public void setNif(String nif) {
        this.nif = nif;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setKmsActual(int kmsActual) {
        this.kmsActual = kmsActual;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setIdBrand(int idBrand) {
        this.idBrand = idBrand;
    }

    public void setIdModel(int idModel) {
        this.idModel = idModel;
    }

    public void setIdDoor(int idDoor) {
        this.idDoor = idDoor;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setCodPower(String codPower) {
        this.codPower = codPower;
    }

    public void setIdColour(int idColour) {
        this.idColour = idColour;
    }

    public void setIdVehicleType(int idVehicleType) {
        this.idVehicleType = idVehicleType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCodVersion(String codVersion) {
        this.codVersion = codVersion;
    }

    public void setIdFuel(int idFuel) {
        this.idFuel = idFuel;
    }

    public void setIdFormat(int idFormat) {
        this.idFormat = idFormat;
    }
}
