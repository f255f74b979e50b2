/*
 * Response that adds one int, quickPenalties, to RespStatus; it reads as 0 when the key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespCheckPenalties extends RespStatus {

    @SerializedName("quickPenalties")
    private int quickPenalties;

    public int getQuickPenalties() {

        return this.quickPenalties;
    }
}
