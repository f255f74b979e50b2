/*
 * Holds a Gson-decoded server reply: the status inherited from RespStatus plus the
 * GloveBoxVehicleInsurance list under the JSON key "vehicles", null if that key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.GloveBoxVehicleInsurance;

import java.util.ArrayList;

public class RespGuDeleteVehicleIns extends RespStatus {

    @SerializedName("vehicles")
    private ArrayList<GloveBoxVehicleInsurance> vehicles;


    public ArrayList<GloveBoxVehicleInsurance> getVehicles() {
        return vehicles;
    }

    public void setVehicles(ArrayList<GloveBoxVehicleInsurance> vehicles) {
        this.vehicles = vehicles;
    }
}
