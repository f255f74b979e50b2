/*
 * Carries the data for a fuel payment as a JSON body that Gson serializes, with card, station and
 * code ids as Strings and vehicle, amount and fuel values as ints. The constructor sets all nine
 * fields, and each setter replaces one before serialization.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyGasPay {

    @SerializedName("idCard")
    private String idCard;

    /**
     * idPetrolStation and idFuelStation are separate keys, each filled from its own argument;
     * nothing here copies one into the other.
     */
    @SerializedName("idPetrolStation")
    private String idPetrolStation;

    @SerializedName("idVehicle")
    private int idVehicle;

    @SerializedName("full")
    private int full;

    @SerializedName("price")
    private int price;

    @SerializedName("idFuel")
    private int idFuel;

    @SerializedName("jet")
    private int jet;

    @SerializedName("idFuelStation")
    private String idFuelStation;

    @SerializedName("code")
    private String code;

    /**
     * Parameters follow field order. idVehicle, full, price, idFuel and jet are five consecutive
     * ints, so a swap among them compiles and sends the wrong numbers.
     */
    public BodyGasPay(String idCard, String idPetrolStation, int idVehicle, int full, int price, int idFuel, int jet, String idFuelStation, String code) {
        this.idCard = idCard;
        this.idPetrolStation = idPetrolStation;
        this.idVehicle = idVehicle;
        this.full = full;
        this.price = price;
        this.idFuel = idFuel;
        this.jet = jet;
        this.idFuelStation = idFuelStation;
        this.code = code;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdPetrolStation(String idPetrolStation) {
        this.idPetrolStation = idPetrolStation;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setIdFuel(int idFuel) {
        this.idFuel = idFuel;
    }

    public void setJet(int jet) {
        this.jet = jet;
    }

    public void setIdFuelStation(String idFuelStation) {
        this.idFuelStation = idFuelStation;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
