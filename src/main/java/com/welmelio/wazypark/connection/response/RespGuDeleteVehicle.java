/*
 * Response holding a GloveBoxVehicle list from the vehicles key. setVehicles replaces the list
 * reference, so a caller can put its own list in place of the parsed one.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.GloveBoxVehicle;

import java.util.ArrayList;

public class RespGuDeleteVehicle extends RespStatus {

    @SerializedName("vehicles")
    private ArrayList<GloveBoxVehicle> vehicles;

    public ArrayList<GloveBoxVehicle> getVehicles() {

        return this.vehicles;
    }

    @SuppressWarnings("unused")
    public void setVehicles(ArrayList<GloveBoxVehicle> vehicles) {

        this.vehicles = vehicles;
    }
}
