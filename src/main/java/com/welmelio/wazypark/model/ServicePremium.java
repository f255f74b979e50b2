/*
 * Describes one premium service offer as parsed by Gson, with its title, state strings, links and
 * the list of VehicleService entries it covers. Only id and title can be set after parsing.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicePremium implements Serializable{

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    /**
     * active and completed are strings, not booleans; this class does no conversion.
     */
    @SerializedName("active")
    private String active;
    @SerializedName("completed")
    private String completed;
    /**
     * phone, warrantyForm and pageInfo are ints that stay 0 when the JSON omits them.
     */
    @SerializedName("phone")
    private int phone;
    @SerializedName("warrantyForm")
    private int warrantyForm;
    @SerializedName("urlService")
    private String urlService;
    @SerializedName("pageInfo")
    private int pageInfo;
    /**
     * vehicles stays null when absent, and getVehicles returns the stored list itself.
     */
    @SerializedName("vehicles")
    private ArrayList<VehicleService> vehicles;
    @SerializedName("link")
    private String link;
    @SerializedName("register")
    private String register;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getActive() {
        return active;
    }

    public String getCompleted() {
        return completed;
    }

    public ArrayList<VehicleService> getVehicles() {
        return vehicles;
    }

    public int getPhone() {
        return phone;
    }

    public int getPageInfo() {
        return pageInfo;
    }

    public int getWarrantyForm() {
        return warrantyForm;
    }

    public String getUrlService() {
        return urlService;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public String getRegister() {
        return register;
    }
}
