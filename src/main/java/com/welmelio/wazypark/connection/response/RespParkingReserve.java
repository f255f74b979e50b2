/*
 * Reply with the inherited status and three strings read from the JSON keys "floor", "place" and
 * "code", each null when absent; none has a setter.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespParkingReserve extends RespStatus {


    @SerializedName("floor")
    private String floor;
    @SerializedName("place")
    private String place;
    @SerializedName("code")
    private String code;


    public String getFloor() {
        return floor;
    }

    public String getPlace() {
        return place;
    }

    public String getCode() {
        return code;
    }
}
