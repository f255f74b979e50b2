/*
 * Holds one insurance policy offer as parsed by Gson, with prices, phone and flags such as
 * recommended kept as raw strings; PolicyList groups these into lists. Setters exist for title,
 * conditions, price and phone only, so those can be overwritten after parsing while the rest stay
 * as read.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Policy implements Serializable {

    @SerializedName("company")
    private String company;
    @SerializedName("urlCompany")
    private String urlCompany;
    @SerializedName("title")
    private String title;
    @SerializedName("price")
    private String price;
    @SerializedName("conditions")
    private String conditions;
    /**
     * beeper, insurance and recommended are text values; nothing here turns them into booleans, so
     * callers compare the strings themselves.
     */
    @SerializedName("beeper")
    private String beeper;
    @SerializedName("phone")
    private String phone;
    /**
     * priceFranchise is stored apart from price and is not derived from it.
     */
    @SerializedName("priceFranchise")
    private String priceFranchise;
    @SerializedName("insurance")
    private String insurance;
    @SerializedName("recommended")
    private String recommended;

    public String getCompany() {
        return company;
    }

    public String getUrlCompany() {
        return urlCompany;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBeeper() {
        return beeper;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getRecommended() {
        return recommended;
    }

    public String getPriceFranchise() {
        return priceFranchise;
    }
}
