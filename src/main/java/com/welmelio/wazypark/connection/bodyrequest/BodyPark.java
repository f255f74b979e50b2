/*
 * JSON request body that pairs a vehicle id and a site id with the coordinates inherited from
 * BodyCoord.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyPark extends BodyCoord {

    /**
     * This is a primitive int, so it goes out as 0 if the setter is never called.
     */
    @SerializedName("idVehicle")
    private int idVehicle;
    @SerializedName("idSite")
    private String idSite;

    @SuppressWarnings("unused")
    public void setIdVehicle(int idVehicle) {

        this.idVehicle = idVehicle;
    }

    @SuppressWarnings("unused")
    public void setIdSite(String idSite) {

        this.idSite = idSite;
    }
}
