/*
 * Login request body serialized by Gson: each setter fills one JSON field, identificator,
 * typeIdentificator, email or password, and any field left unset stays null. The class has only
 * setters, so it is written out and never read back.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyLogin {

    @SerializedName("identificator")
    private String identificator;
    @SerializedName("typeIdentificator")
    private String typeIdentificator;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;

    public void setIdentificator(String identificator) {
        this.identificator = identificator;
    }

    public void setTypeIdentificator(String typeIdentificator) {
        this.typeIdentificator = typeIdentificator;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
