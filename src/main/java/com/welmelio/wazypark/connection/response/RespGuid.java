/*
 * Reply holding the inherited status and the string under the JSON key "idUserNew", null if
 * absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespGuid extends RespStatus {

    @SerializedName("idUserNew")
    private String idUserNew;


    public String getIdUserNew() {
        return idUserNew;
    }
}
