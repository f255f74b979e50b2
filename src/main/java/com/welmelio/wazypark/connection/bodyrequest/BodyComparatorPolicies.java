/*
 * Carries vehicle and driver data for a JSON request body in which every field, ids included, is a
 * String. Gson therefore writes each value as a JSON string such as "12" rather than the number
 * 12. The sixteen-argument constructor fills every field, and the setters replace one value each
 * before serialization.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyComparatorPolicies {

    /**
     * Unlike the int idVehicle in BodyActiveLegal and BodyAddUpdateVehicle, this one is a String,
     * so a caller holding an int must convert it; for example, String.valueOf(42) gives "42".
     */
    @SerializedName("idVehicle")
    private String idVehicle;

    @SerializedName("zip")
    private String zip;

    /**
     * year and yearsCarnet are free Strings; nothing here checks that they hold digits, so
     * whatever text is given goes out unchanged.
     */
    @SerializedName("year")
    private String year;

    @SerializedName("yearsCarnet")
    private String yearsCarnet;

    @SerializedName("idFormat")
    private String idFormat;

    @SerializedName("plate")
    private String plate;

    @SerializedName("idBrand")
    private String idBrand;

    @SerializedName("idModel")
    private String idModel;

    @SerializedName("idDoor")
    private String idDoor;

    @SerializedName("power")
    private String power;

    @SerializedName("codPower")
    private String codPower;

    @SerializedName("idColour")
    private String idColour;

    @SerializedName("idVehicleType")
    private String idVehicleType;

    @SerializedName("version")
    private String version;

    @SerializedName("codVersion")
    private String codVersion;

    @SerializedName("idFuel")
    private String idFuel;

    /**
     * All sixteen parameters are Strings, so the compiler cannot catch two swapped arguments. The
     * order is idVehicle, zip, year, yearsCarnet, idFormat, plate, idBrand, idModel, idDoor,
     * power, codPower, idColour, idVehicleType, version, codVersion, idFuel, matching the field
     * declarations.
     */
    public BodyComparatorPolicies(String idVehicle, String zip, String year, String yearsCarnet, String idFormat, String plate, String idBrand, String idModel, String idDoor, String power, String codPower, String idColour, String idVehicleType, String version, String codVersion, String idFuel) {
        this.idVehicle = idVehicle;
        this.zip = zip;
        this.year = year;
        this.yearsCarnet = yearsCarnet;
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
    }

    public void setIdVehicle(String idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setYearsCarnet(String yearsCarnet) {
        this.yearsCarnet = yearsCarnet;
    }

    public void setIdFormat(String idFormat) {
        this.idFormat = idFormat;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setIdBrand(String idBrand) {
        this.idBrand = idBrand;
    }

    public void setIdModel(String idModel) {
        this.idModel = idModel;
    }

    public void setIdDoor(String idDoor) {
        this.idDoor = idDoor;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setCodPower(String codPower) {
        this.codPower = codPower;
    }

    public void setIdColour(String idColour) {
        this.idColour = idColour;
    }

    public void setIdVehicleType(String idVehicleType) {
        this.idVehicleType = idVehicleType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCodVersion(String codVersion) {
        this.codVersion = codVersion;
    }

    public void setIdFuel(String idFuel) {
        this.idFuel = idFuel;
    }
}
