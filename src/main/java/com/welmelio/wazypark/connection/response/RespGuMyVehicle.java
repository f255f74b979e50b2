/*
 * Gson-decoded reply pairing the inherited status with the GloveBoxVehicle list under the JSON key
 * "vehicles", which is null if the key is missing.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.GloveBoxVehicle;

import java.util.ArrayList;

public class RespGuMyVehicle extends RespStatus {


    @SerializedName("vehicles")
    private ArrayList<GloveBoxVehicle> vehicles;

    public ArrayList<GloveBoxVehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(ArrayList<GloveBoxVehicle> vehicles) {
        this.vehicles = vehicles;
    }
}
