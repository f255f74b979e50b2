/*
 * Adds a plate, an alert type id and a message to the fields inherited from BodyCoord. All three
 * start null and are filled through setters before Gson writes a single JSON object.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyCreateAlert extends BodyCoord {

    @SerializedName("plate")
    private String plate;

    @SerializedName("idAlertType")
    private String idAlertType;

    @SerializedName("message")
    private String message;

    public BodyCreateAlert() {
        super();
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setIdAlertType(String idAlertType) {
        this.idAlertType = idAlertType;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
