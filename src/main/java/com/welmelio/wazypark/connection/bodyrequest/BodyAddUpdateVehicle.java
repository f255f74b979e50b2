/*
 * Describes a vehicle for a JSON request body built by Gson. It offers an empty constructor, a
 * full one covering all sixteen fields, and a short one for the basic identification fields, and
 * any field a constructor skips can be filled afterward with its setter. Unset ints go out as 0,
 * and null Strings are dropped under Gson's default settings.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyAddUpdateVehicle {

    @SerializedName("idVehicle")
    private int idVehicle;

    @SerializedName("idFormat")
    private int idFormat;

    @SerializedName("plate")
    private String plate;

    @SerializedName("name")
    private String name;

    @SerializedName("idBrand")
    private int idBrand;

    @SerializedName("idModel")
    private int idModel;

    @SerializedName("model")
    private String model;

    @SerializedName("idDoor")
    private int idDoor;

    /**
     * power is an int here, unlike the String power in BodyActiveWarranty, so it is sent as a JSON
     * number.
     */
    @SerializedName("power")
    private int power;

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
     * The field idKilAct is written under the JSON key idKilometerActual, the same key
     * BodyActiveWarranty writes from kmsActual.
     */
    @SerializedName("idKilometerActual")
    private int idKilAct;

    /**
     * Leaves every field at its default, so each value must come from a setter. Serialized without
     * any setter calls, this object has idVehicle 0 and null strings.
     */
    public BodyAddUpdateVehicle() {
    }

    public BodyAddUpdateVehicle(int idVehicle, int idFormat, String plate, String name, int idBrand, int idModel, String model, int idDoor, int power, String codPower, int idColour, int idVehicleType, String version, String codVersion, int idFuel, int idKilAct) {
        this.idVehicle = idVehicle;
        this.idFormat = idFormat;
        this.plate = plate;
        this.name = name;
        this.idBrand = idBrand;
        this.idModel = idModel;
        this.model = model;
        this.idDoor = idDoor;
        this.power = power;
        this.codPower = codPower;
        this.idColour = idColour;
        this.idVehicleType = idVehicleType;
        this.version = version;
        this.codVersion = codVersion;
        this.idFuel = idFuel;
        this.idKilAct = idKilAct;
    }

    /**
     * Sets only idFormat, plate, idBrand, idModel, model and idVehicleType. idVehicle, idDoor,
     * power, idColour, idFuel and idKilAct stay 0, and name, codPower, version and codVersion stay
     * null unless set later.
     */
    public BodyAddUpdateVehicle(int idFormat, String plate, int idBrand, int idModel, String model, int idVehicleType) {
        this.idFormat = idFormat;
        this.plate = plate;
        this.idBrand = idBrand;
        this.idModel = idModel;
        this.model = model;
        this.idVehicleType = idVehicleType;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setIdFormat(int idFormat) {
        this.idFormat = idFormat;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdBrand(int idBrand) {
        this.idBrand = idBrand;
    }

    public void setIdModel(int idModel) {
        this.idModel = idModel;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIdDoor(int idDoor) {
        this.idDoor = idDoor;
    }

    public void setPower(int power) {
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

    public void setIdKilAct(int idKilAct) {
        this.idKilAct = idKilAct;
    }
}
