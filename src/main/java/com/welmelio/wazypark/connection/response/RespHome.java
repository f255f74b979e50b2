/*
 * Reply without a status field, exposing only the string under the JSON key "iconTestDrive".
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespHome {
    @SerializedName("iconTestDrive")
    private String icon;

    public String getIcon() {
        return icon;
    }
}
