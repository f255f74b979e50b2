/*
 * Gson-decoded reply with the inherited status and one UserPermission object from the JSON key
 * "userPermission", null when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.UserPermission;

public class RespInfoPermission extends RespStatus {

    @SerializedName("userPermission")
    private UserPermission userPermission;

    public UserPermission getUserPermission() {
        return userPermission;
    }
}
