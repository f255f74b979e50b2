/*
 * Reply with the inherited status and the string under the JSON key "urlImageMap", returned by
 * getUrl.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespPremium extends RespStatus {

    @SerializedName("urlImageMap")
    private String url;

    public String getUrl() {
        return url;
    }
}
