/*
 * Reply with the inherited status and the string under the JSON key "idChat", null if absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespInterestPremium extends RespStatus {


    @SerializedName("idChat")
    private String idChat;


    public String getIdChat() {
        return idChat;
    }
}
