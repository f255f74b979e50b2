/*
 * Gson-decoded reply carrying the inherited status and the single GloveBoxUser under the JSON key
 * "user", null when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.GloveBoxUser;

public class RespGuMyData extends RespStatus {
    @SerializedName("user")
    private GloveBoxUser user;

    public GloveBoxUser getUser() {
        return user;
    }

    public void setUser(GloveBoxUser user) {
        this.user = user;
    }

}
