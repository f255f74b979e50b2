/*
 * Holds three String values that Gson writes under the keys nameJourney, daysJourney and
 * hoursJourney. The default constructor leaves them null until their setters run.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyJourney {

    @SerializedName("nameJourney")
    private String nameJourney;

    @SerializedName("daysJourney")
    private String daysJourney;

    @SerializedName("hoursJourney")
    private String hoursJourney;

    public void setNameJourney(String nameJourney) {
        this.nameJourney = nameJourney;
    }

    public void setDaysJourney(String daysJourney) {
        this.daysJourney = daysJourney;
    }

    public void setHoursJourney(String hoursJourney) {
        this.hoursJourney = hoursJourney;
    }
}
