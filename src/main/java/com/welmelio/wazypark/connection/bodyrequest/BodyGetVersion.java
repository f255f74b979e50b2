/*
 * Holds the vehicle attributes sent in a JSON body built by Gson, with each field under its
 * @SerializedName key. The constructor sets all seven fields, and the setters change individual
 * values afterward.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyGetVersion {

    @SerializedName("idFuel")
    private int idFuel;

    @SerializedName("brand")
    private String brand;

    @SerializedName("model")
    private String model;

    @SerializedName("type")
    private String type;

    @SerializedName("codPower")
    private String codPower;

    /**
     * The key here is doors, not the idDoor key used by the vehicle request bodies.
     */
    @SerializedName("doors")
    private int doors;

    @SerializedName("idVehicleType")
    private int idVehicleType;

    /**
     * doors and idVehicleType are ints sent as JSON numbers, while brand, model and type are
     * Strings; the constructor takes them in declaration order.
     */
    public BodyGetVersion(int idFuel, String brand, String model, String type, String codPower, int doors, int idVehicleType) {
        this.idFuel = idFuel;
        this.brand = brand;
        this.model = model;
        this.type = type;
        this.codPower = codPower;
        this.doors = doors;
        this.idVehicleType = idVehicleType;
    }

    public void setIdFuel(int idFuel) {
        this.idFuel = idFuel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCodPower(String codPower) {
        this.codPower = codPower;
    }

    public void setDoors(int doors) {
        this.doors = doors;
    }

    public void setIdVehicleType(int idVehicleType) {
        this.idVehicleType = idVehicleType;
    }
}
