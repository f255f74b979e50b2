/*
 * Login reply: RespStatus fields plus the User object Gson reads from the "user" key.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.User;

public class RespLogin extends RespStatus {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
