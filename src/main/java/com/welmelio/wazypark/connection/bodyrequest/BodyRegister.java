/*
 * Registration request body serialized by Gson: setters fill name, email, password, friendAlias,
 * idFacebook and idGoogle, each written under the JSON key of the same name.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyRegister {

    /**
     * Fields not set stay null in the object; the class has no getters, only setters.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("friendAlias")
    private String friendAlias;
    @SerializedName("idFacebook")
    private String idFacebook;
    @SerializedName("idGoogle")
    private String idGoogle;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFriendAlias(String friendAlias) {
        this.friendAlias = friendAlias;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    public void setIdGoogle(String idGoogle) {
        this.idGoogle = idGoogle;
    }
}
