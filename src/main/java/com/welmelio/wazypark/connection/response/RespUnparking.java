/*
 * Reply with the inherited status and one UserPoint object from the JSON key "userPoint", null
 * when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.UserPoint;

public class RespUnparking extends RespStatus {


    @SerializedName("userPoint")
    private UserPoint userPoint;

    public UserPoint getUserPoint() {
        return userPoint;
    }
}
