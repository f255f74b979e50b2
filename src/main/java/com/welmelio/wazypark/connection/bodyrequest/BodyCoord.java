package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

/**
 * Gson request body with the coordinates: x is the latitude and y the longitude.
 */
public class BodyCoord {

    @SerializedName("xCoordinate")
    private float xCoord;
    @SerializedName("yCoordinate")
    private float yCoord;

    public void setxCoord(float xCoord) {
        this.xCoord = xCoord;
    }

    public void setyCoord(float yCoord) {
        this.yCoord = yCoord;
    }
}
