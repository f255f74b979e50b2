/*
 * Response that does not extend RespStatus and declares its own Status field instead, next to a
 * Dictionary from the framework library; Gson fills both by key.
 */
package com.welmelio.wazypark.connection.response;

import com.framework.library.language.model.Dictionary;
import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Status;

public class RespDictionary {

    @SerializedName("status")
    private Status status;

    public Status getStatus() {

        return this.status;
    }

    @SuppressWarnings("unused")
    public void setStatus(Status status) {

        this.status = status;
    }

    @SerializedName("dictionary")
    private Dictionary dictionary;

    public Dictionary getDictionary() {

        return this.dictionary;
    }
}
