/*
 * Reply with the inherited status plus the "code" and "price" strings; price stays text, so any
 * arithmetic needs parsing first.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespParkingExit extends RespStatus {


    @SerializedName("code")
    private String code;
    @SerializedName("price")
    private String price;


    public String getPrice() {
        return price;
    }

    public String getCode() {
        return code;
    }
}
