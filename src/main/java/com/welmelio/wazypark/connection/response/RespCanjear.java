/*
 * Redemption reply read by Gson: besides the RespStatus fields it carries the code and fechaCad
 * strings, an int type and a UserPoint, left null or 0 when the JSON lacks that key.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.UserPoint;

public class RespCanjear extends RespStatus {

    @SerializedName("code")
    private String code;
    @SerializedName("fechaCad")
    private String fechaCad;
    @SerializedName("type")
    private int type;
    @SerializedName("userPoint")
    private UserPoint userPoint;

    public String getCode() {
        return code;
    }

    public String getFechaCad() {
        return fechaCad;
    }

    public int getType() {
        return type;
    }

    public UserPoint getUserPoint() {
        return userPoint;
    }
}
