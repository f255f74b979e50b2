/*
 * Gson-decoded reply combining the inherited status, two integers and a ServicePremium list; an
 * absent integer key leaves 0 and an absent list leaves null.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.ServicePremium;

import java.util.ArrayList;

public class RespGuPercent extends RespStatus {


    /**
     * Field completed maps to the JSON key "completedGloveBox".
     */
    @SerializedName("completedGloveBox")
    private int completed;
    @SerializedName("services")
    private ArrayList<ServicePremium> services;
    /**
     * Has a getter but no setter; Gson writes the private field directly by reflection.
     */
    @SerializedName("conditionsAccepted")
    private int conditions;


    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public ArrayList<ServicePremium> getServices() {
        return services;
    }

    public void setServices(ArrayList<ServicePremium> services) {
        this.services = services;
    }

    public int getConditions() {
        return conditions;
    }
}
