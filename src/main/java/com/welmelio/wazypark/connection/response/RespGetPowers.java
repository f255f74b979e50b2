/*
 * Response that adds a Power list from the powers key to RespStatus; it is null rather than empty
 * when the key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Power;

import java.util.ArrayList;

public class RespGetPowers extends RespStatus {

    @SerializedName("powers")
    private ArrayList<Power> powers;

    public ArrayList<Power> getPowers() {

        return this.powers;
    }
}
