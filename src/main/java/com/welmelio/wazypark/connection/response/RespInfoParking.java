/*
 * Car-park info reply: RespStatus fields plus the Parking read from "parking", which setParking
 * lets callers replace afterwards.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Parking;

public class RespInfoParking extends RespStatus {

    @SerializedName("parking")
    private Parking parking;

    public Parking getParking() {
        return parking;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }
}
