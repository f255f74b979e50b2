/*
 * Holds the ids and code for an ITV payment request body. With no explicit constructor, the
 * default one leaves every String null, and under Gson's default settings only the fields set
 * through setters appear in the JSON.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyITVPayment {

    @SerializedName("idVehicle")
    private String idVehicle;

    @SerializedName("idITV")
    private String idITV;

    @SerializedName("idProduct")
    private String idProduct;

    @SerializedName("idCard")
    private String idCard;

    @SerializedName("code")
    private String code;

    public void setIdVehicle(String idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setIdITV(String idITV) {
        this.idITV = idITV;
    }

    public void setIdProduct(String idProduct) {
        this.idProduct = idProduct;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
