/*
 * Response that adds a Version list from the versions key to RespStatus; the getter returns it as
 * parsed.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Version;

import java.util.ArrayList;

public class RespGetVersions extends RespStatus {

    @SerializedName("versions")
    private ArrayList<Version> versions;

    public ArrayList<Version> getVersions() {

        return this.versions;
    }
}
