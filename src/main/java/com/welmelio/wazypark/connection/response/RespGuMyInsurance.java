/*
 * Gson-decoded reply with the inherited status and a list of GloveBoxVehicleInsurance records,
 * null when the key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.GloveBoxVehicleInsurance;

import java.util.ArrayList;

public class RespGuMyInsurance extends RespStatus {


    /**
     * The field is named vehiclesIns, but parsing follows the JSON key "vehicles".
     */
    @SerializedName("vehicles")
    private ArrayList<GloveBoxVehicleInsurance> vehiclesIns;

    public ArrayList<GloveBoxVehicleInsurance> getVehiclesIns() {
        return vehiclesIns;
    }

    public void setVehiclesIns(ArrayList<GloveBoxVehicleInsurance> vehiclesIns) {
        this.vehiclesIns = vehiclesIns;
    }
}
