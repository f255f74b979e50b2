package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.geo.model.directions.Routes;

import java.util.List;

/**
 * Google Directions reply: status is the text code ("OK" on success).
 */
public class RespDirections {

    @SerializedName("status")
    private String status;
    @SerializedName("routes")
    private List<Routes> routes;

    public String getStatus() {
        return status;
    }

    public List<Routes> getRoutes() {
        return routes;
    }
}
