/*
 * Carries one penalty record deserialized by Gson, with every value, including prices and dates,
 * held as text exactly as the JSON gives it. Setters exist only for penalty, date, price and
 * plate, so the remaining fields change only through deserialization. Implementing Serializable
 * lets whole records pass through Java serialization.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Penalty implements Serializable {

    @SerializedName("penalty")
    private String penalty;
    @SerializedName("date")
    private String date;
    /**
     * The Java name plate differs from the JSON key numberPlate; renaming the field is harmless
     * because Gson reads the annotation, but changing the annotation stops the value being parsed.
     */
    @SerializedName("numberPlate")
    private String plate;
    @SerializedName("price")
    private String price;
    @SerializedName("expedient")
    private String expedient;
    /**
     * priceCent is a separate String from price; nothing here derives one from the other.
     */
    @SerializedName("priceCent")
    private String priceCent;
    @SerializedName("appeal")
    private String appeal;
    @SerializedName("priceAppeal")
    private String priceAppeal;
    @SerializedName("locality")
    private String locality;
    @SerializedName("province")
    private String province;
    @SerializedName("dateInfraction")
    private String dateInfraction;
    @SerializedName("ambit")
    private String ambit;

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getExpedient() {
        return expedient;
    }

    public String getPriceCent() {
        return priceCent;
    }

    public String getAppeal() {
        return appeal;
    }

    public String getPriceAppeal() {
        return priceAppeal;
    }

    public String getLocality() {
        return locality;
    }

    public String getProvince() {
        return province;
    }

    public String getDateInfraction() {
        return dateInfraction;
    }
}
