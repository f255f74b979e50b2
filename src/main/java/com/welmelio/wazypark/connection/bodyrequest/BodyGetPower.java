/*
 * Request body that Gson writes as JSON with the keys idFuel, brand, model, type and
 * idVehicleType; all five are set at once by the constructor and there are no setters, so one
 * object is built per request.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

/**
 * Gson request body; sends brand and model by their texts, like BodyGetVersion.
 */
public class BodyGetPower {

    @SerializedName("idFuel")
    private int idFuel;
    @SerializedName("brand")
    private String brand;
    @SerializedName("model")
    private String model;
    @SerializedName("type")
    private String type;
    @SerializedName("idVehicleType")
    private int idVehicleType;

    public BodyGetPower(int idFuel, String brand, String model, String type, int idVehicleType) {
        this.idFuel = idFuel;
        this.brand = brand;
        this.model = model;
        this.type = type;
        this.idVehicleType = idVehicleType;
    }
}
