/*
 * Gson-decoded reply with the inherited status and the ParkingSite list under the JSON key
 * "parkings", null when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.ParkingSite;

import java.util.ArrayList;

public class RespParkingComparator extends RespStatus {
    @SerializedName("parkings")
    private ArrayList<ParkingSite> parkings;

    public ArrayList<ParkingSite> getParkings() {
        return parkings;
    }

}
