/*
 * Gson-decoded reply with the inherited status and the Penalty list under the JSON key
 * "penalties", null when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Penalty;

import java.util.ArrayList;

public class RespPenalties extends RespStatus {

    @SerializedName("penalties")
    private ArrayList<Penalty> penalties;

    public ArrayList<Penalty> getPenalties() {
        return penalties;
    }
}
