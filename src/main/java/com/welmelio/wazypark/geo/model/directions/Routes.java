/*
 * Maps one directions route from JSON: its legs and the overview polyline, whose points string is
 * kept exactly as received.
 */
package com.welmelio.wazypark.geo.model.directions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Routes {

    @SerializedName("legs")
    private List<Leg> legs;
    @SerializedName("overview_polyline")
    private Polyline polyline;

    public List<Leg> getLegs() {
        return legs;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * No decoding of points happens here; callers get the raw string.
     */
    public static class Polyline {

        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
