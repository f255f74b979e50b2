package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.UserPoint;

public class RespShare extends RespStatus {


    /**
     * Null unless the reply carries "userPoint"; setUserPoint can replace it after parsing.
     */
    @SerializedName("userPoint")
    private UserPoint userPoint;

    public UserPoint getUserPoint() {
        return userPoint;
    }

    public void setUserPoint(UserPoint userPoint) {
        this.userPoint = userPoint;
    }
}
