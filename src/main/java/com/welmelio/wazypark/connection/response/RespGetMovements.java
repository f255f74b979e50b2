/*
 * Response that adds a Movement list from the movements key to RespStatus; the getter returns that
 * list, or null if absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Movement;

import java.util.ArrayList;

public class RespGetMovements extends RespStatus {

    @SerializedName("movements")
    private ArrayList<Movement> movements;

    public ArrayList<Movement> getMovements() {

        return this.movements;
    }
}
