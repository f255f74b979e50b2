/*
 * Response that adds an int allowPayment and a plate string to RespStatus. A missing allowPayment
 * parses as 0 and a missing plate as null.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespCheckPayGarage extends RespStatus {

    @SerializedName("allowPayment")
    private int allowPayment;
    @SerializedName("plate")
    private String plate;

    public int getAllowPayment() {

        return this.allowPayment;
    }

    public String getPlate() {

        return this.plate;
    }
}
