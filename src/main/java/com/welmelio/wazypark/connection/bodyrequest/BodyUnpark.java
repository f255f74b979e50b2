/*
 * Request body with five int values plus the inherited BodyCoord coordinates. It can be built
 * empty and filled by setters, or filled in one step by the five-argument constructor.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyUnpark extends BodyCoord {

    @SerializedName("idVehicle")
    private int idVehicle;
    @SerializedName("idVehicleType")
    private int idVehicleType;
    /**
     * All five values are primitives, so with the no-argument constructor any value not set stays
     * 0 in the JSON.
     */
    @SerializedName("minutes")
    private int minutes;
    @SerializedName("position")
    private int position;
    @SerializedName("bluetooth")
    private int bluetooth;

    public BodyUnpark() {
        super();
    }

    /**
     * Arguments map by position: vehicle to idVehicle, type to idVehicleType, time to minutes,
     * select to position. All are ints, so swapping two of them still compiles, and call sites
     * must keep this order.
     */
    public BodyUnpark(int vehicle, int type, int time, int select, int bluetooth) {
        super();
        setIdVehicle(vehicle);
        setIdVehicleType(type);
        setMinutes(time);
        setPosition(select);
        setBluetooth(bluetooth);
    }

    public void setIdVehicle(int idVehicle) {

        this.idVehicle = idVehicle;
    }
    public void setIdVehicleType(int idVehicleType) {

        this.idVehicleType = idVehicleType;
    }
    @SuppressWarnings("unused")
    public void setMinutes(int minutes) {

        this.minutes = minutes;
    }
    public void setPosition(int position) {

        this.position = position;
    }
    @SuppressWarnings("unused")
    public void setBluetooth(int bluetooth) {

        this.bluetooth = bluetooth;
    }
}
