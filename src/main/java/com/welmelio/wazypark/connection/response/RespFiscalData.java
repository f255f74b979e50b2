/*
 * Response that adds one Billing object, read from the billing key, to RespStatus; it is null when
 * absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Billing;

public class RespFiscalData extends RespStatus {

    @SerializedName("billing")
    private Billing billing;

    public Billing getBilling() {

        return this.billing;
    }
}
