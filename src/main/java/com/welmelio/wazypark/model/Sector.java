/*
 * Holds a sector id and name, both strings filled by Gson, with no setters.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Sector {

    @SerializedName("idSector")
    private String idSector;
    @SerializedName("name")
    private String name;

    public String getIdSector() {
        return idSector;
    }

    public String getName() {
        return name;
    }
}
