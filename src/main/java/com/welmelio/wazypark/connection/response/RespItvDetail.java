/*
 * Reply with the inherited status and one ITV from the JSON key "itv"; getItvs returns that single
 * object.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.ITV;

public class RespItvDetail extends RespStatus {
    @SerializedName("itv")
    private ITV itv;

    public ITV getItvs() {
        return itv;
    }
}
