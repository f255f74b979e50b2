/*
 * Response holding a Parking, the strings floor, place and code, and an int timeGarage. Each
 * getter sits above its field, and Gson maps them by their annotated keys whatever the layout.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Parking;

public class RespCheckReserve extends RespStatus {

    @SuppressWarnings("unused")
    public Parking getParking() {

        return this.parking;
    }

    @SerializedName("parking")
    private Parking parking;

    public String getFloor() {

        return this.floor;
    }

    @SerializedName("floor")
    private String floor;

    public String getPlace() {

        return this.place;
    }

    @SerializedName("place")
    private String place;

    public int getTimeGarage() {

        return this.timeGarage;
    }

    /**
     * This is an int, so it reads as 0 when the key is missing.
     */
    @SerializedName("timeGarage")
    private int timeGarage;

    public String getCode() {

        return this.code;
    }

    @SerializedName("code")
    private String code;
}
