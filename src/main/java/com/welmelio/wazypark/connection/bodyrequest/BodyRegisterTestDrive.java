/*
 * Test-drive sign-up request body serialized by Gson: the link, vehicle and campaign ids plus the
 * person's name, surname, email, phone, zip and birthday, all strings and each set by its own
 * setter under the JSON key of the same name.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyRegisterTestDrive {

    @SerializedName("link")
    private String link;
    /**
     * Ids are strings here, so they go out as JSON strings rather than numbers.
     */
    @SerializedName("idVehicle")
    private String idVehicle;
    @SerializedName("idCampaign")
    private String idCampaign;
    @SerializedName("name")
    private String name;
    @SerializedName("surname")
    private String surname;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("zip")
    private String zip;
    /**
     * Sent as whatever text the caller sets; no date format is checked or applied here.
     */
    @SerializedName("birthday")
    private String birthday;

    public void setLink(String link) {
        this.link = link;
    }

    public void setIdVehicle(String idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setIdCampaign(String idCampaign) {
        this.idCampaign = idCampaign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
