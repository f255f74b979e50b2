/*
 * Base of most replies: holds the int under the JSON key "status", 0 when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespStatus {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
