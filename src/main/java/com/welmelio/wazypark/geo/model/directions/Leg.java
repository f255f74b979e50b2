/*
 * Holds one leg of a parsed directions route as its list of steps.
 */
package com.welmelio.wazypark.geo.model.directions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Leg {

    @SerializedName("steps")
    private List<Step> steps;

    public List<Step> getSteps() {
        return steps;
    }
}
