/*
 * Standalone JSON request body, not built on BodyCoord, holding a vehicle, card, penalty, price
 * and code. Setters fill the fields, and Gson reads them by reflection, which is why there are no
 * getters.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyPenaltyPay {

    @SerializedName("idVehicle")
    private int idVehicle;
    @SerializedName("idCard")
    private String idCard;
    @SerializedName("penalty")
    private String penalty;
    /**
     * The price is an int, as is idVehicle, so an unset value is sent as 0 rather than being left
     * out.
     */
    @SerializedName("price")
    private int price;
    @SerializedName("code")
    private String code;

    @SuppressWarnings("unused")
    public void setIdVehicle(int idVehicle) {

        this.idVehicle = idVehicle;
    }

    @SuppressWarnings("unused")
    public void setIdCard(String idCard) {

        this.idCard = idCard;
    }

    @SuppressWarnings("unused")
    public void setPenalty(String penalty) {

        this.penalty = penalty;
    }

    @SuppressWarnings("unused")
    public void setPrice(int price) {

        this.price = price;
    }

    @SuppressWarnings("unused")
    public void setCode(String code) {

        this.code = code;
    }
}
