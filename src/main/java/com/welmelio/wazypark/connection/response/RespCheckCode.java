/*
 * Response that adds one PayDiscount, read from the payDiscount key, to the RespStatus fields. It
 * stays null when the key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.PayDiscount;

public class RespCheckCode extends RespStatus {

    @SerializedName("payDiscount")
    private PayDiscount payDiscount;

    public PayDiscount getPayDiscount() {

        return this.payDiscount;
    }
}
