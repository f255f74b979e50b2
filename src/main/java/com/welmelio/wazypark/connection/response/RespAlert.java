/*
 * Alert reply: RespStatus fields plus the Alert object Gson reads from the "alert" key.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Alert;

public class RespAlert extends RespStatus {

    @SerializedName("alert")
    private Alert alert;

    public Alert getAlert() {
        return alert;
    }
}
