/*
 * Add-vehicle reply: the RespStatus fields plus the Vehicle that Gson reads from the "vehicle"
 * key.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Vehicle;

public class RespAddVehicle extends RespStatus {

    @SerializedName("vehicle")
    private Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }
}
