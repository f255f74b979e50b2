/*
 * Maps one directions step from JSON: HTML instruction text, maneuver name and end point, all
 * read-only once Gson fills them.
 */
package com.welmelio.wazypark.geo.model.directions;

import com.google.gson.annotations.SerializedName;

public class Step {

    @SerializedName("html_instructions")
    private String instructions;
    @SerializedName("maneuver")
    private String maneuver;
    @SerializedName("end_location")
    private Point endLocation;

    public String getInstructions() {
        return instructions;
    }

    public String getManeuver() {
        return maneuver;
    }

    public Point getEndLocation() {
        return endLocation;
    }

    /**
     * The coordinates are primitives, so a missing lat or lng key leaves 0.0 rather than null.
     */
    public static class Point {

        @SerializedName("lat")
        private double latitude;
        @SerializedName("lng")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
