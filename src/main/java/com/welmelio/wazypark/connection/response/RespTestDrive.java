/*
 * Reply with the inherited status, a VehicleTestDrive list from "vehiclesTest" and one User from
 * "userTestDrive", each null when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.VehicleTestDrive;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, but RespStatus is not, so Java serialization does not keep status.
 */
public class RespTestDrive extends RespStatus implements Serializable {

    @SerializedName("vehiclesTest")
    private ArrayList<VehicleTestDrive> vehicle;
    @SerializedName("userTestDrive")
    private User user;


    public ArrayList<VehicleTestDrive> getVehicle() {
        return  vehicle;
    }


    public User getUser() {
        return user;
    }
}
