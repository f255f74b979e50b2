/*
 * Serializable response that adds one link string, read from the link key, to the RespStatus
 * fields.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespComparatorLoan extends RespStatus implements Serializable {

    @SerializedName("link")
    private String link;

    public String getLink() {

        return this.link;
    }
}
