/*
 * Request body that adds campaign, city and movie ids to the BodyCoord coordinates. Fields and
 * setters are mixed together in the class, but Gson maps each field by its annotated key, not by
 * where it is declared.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyRedeem extends BodyCoord {

    @SuppressWarnings("unused")
    public void setIdCampaign(String idCampaign) {

        this.idCampaign = idCampaign;
    }

    @SerializedName("idCampaign")
    private String idCampaign;
    @SuppressWarnings("unused")
    public void setIdCity(String idCity) {

        this.idCity = idCity;
    }

    @SerializedName("idCity")
    private String idCity;

    @SerializedName("idMovie")
    private String idMovie;
    @SuppressWarnings("unused")
    public void setIdMovie(String idMovie) {

        this.idMovie = idMovie;
    }
}
