/*
 * Response that adds one Parking, read from the parking key, to RespStatus; getParking returns
 * null if absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Parking;

public class RespGarageNearby extends RespStatus {

    @SerializedName("parking")
    private Parking parking;

    public Parking getParking() {

        return parking;
    }
}
