/*
 * Request body that Gson turns into JSON. It joins the coordinates inherited from BodyCoord with a
 * date, a vehicle type and a price id, all set through setters before sending.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyOrderSellPremium extends BodyCoord {

    /**
     * All three values are Strings, so the caller decides how the date is formatted.
     */
    @SerializedName("date")
    private String date;
    @SerializedName("typeVehicle")
    private String typeVehicle;
    @SerializedName("idPrice")
    private String idPrice;

    @SuppressWarnings("unused")
    public void setDate(String date) {

        this.date = date;
    }

    @SuppressWarnings("unused")
    public void setTypeVehicle(String typeVehicle) {

        this.typeVehicle = typeVehicle;
    }

    @SuppressWarnings("unused")
    public void setIdPrice(String idPrice) {

        this.idPrice = idPrice;
    }
}
