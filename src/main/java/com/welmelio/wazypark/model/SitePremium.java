/*
 * Represents a premium site through ObjetoPoi, combining Gson-parsed coordinates, alias and rating
 * with text fields for address, chat, date, distance and price. Its ObjetoPoi overrides return
 * fixed values for most slots: type() is 10, idSite() is -11, brand() and model() are empty
 * strings rather than null, and idVehicle() is -1.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SitePremium implements Serializable, ObjetoPoi{

    private static final long serialVersionUID = 1L;
    /**
     * The field idSite comes from the JSON key idSitePremium, while idSiteList comes from the key
     * idSite; keep the annotations in step with the JSON, not with the Java names.
     */
    @SerializedName("idSitePremium")
    private String idSite;
    @SerializedName("xCoordinate")
    private float xCoord;
    @SerializedName("yCoordinate")
    private float yCoord;
    @SerializedName("alias")
    private String alias;
    @SerializedName("idChat")
    private String idChat;
    @SerializedName("typeVehicle")
    private int typeVehicle;
    @SerializedName("ratingPremium")
    private int ratingPremium;
    @SerializedName("chat")
    private int chat;
    @SerializedName("date")
    private String date;
    /**
     * idLevel here is a String read through getIdLevel(); the ObjetoPoi idLevel() override does
     * not use it.
     */
    @SerializedName("idLevel")
    private String idLevel;
    @SerializedName("address")
    private String address;
    @SerializedName("idSite")
    private String idSiteList;
    @SerializedName("typeSite")
    private String typeSite;
    @SerializedName("distance")
    private String distance;
    @SerializedName("price")
    private String price;

    public String getIdSite() {
        return idSite;
    }

    public float getxCoord() {
        return xCoord;
    }

    public float getyCoord() {
        return yCoord;
    }

    public String getAlias() {
        return alias;
    }

    public int getTypeVehicle() {
        return typeVehicle;
    }

    public int getRatingPremium() {
        return ratingPremium;
    }

    public int getChat() {
        return chat;
    }

    public String getDate() {
        return date;
    }

    @Override
    public float xCoord() {
        return getxCoord();
    }

    @Override
    public float yCoord() {
        return getyCoord();
    }

    @Override
    public int type() {
        return 10;
    }

    /**
     * An empty string is returned, so callers that test for null see a value here, unlike
     * PetrolStationSite.
     */
    @Override
    public String brand() {
        return "";
    }

    @Override
    public String model() {
        return "";
    }

    @Override
    public int idVehicle() {
        return -1;
    }

    @Override
    public int idVehicleType() {
        return 0;
    }

    /**
     * Returns the constant -11 regardless of idSite or idSiteList.
     */
    @Override
    public int idSite() {
        return -11;
    }

    @Override
    public String user() {
        return alias;
    }

    /**
     * Returns ratingPremium, so ObjetoPoi callers asking for a level get the rating value.
     */
    @Override
    public int idLevel() {
        return ratingPremium;
    }

    public String getIdChat() {
        return idChat;
    }

    public String getIdLevel() {
        return idLevel;
    }

    public String getAddress() {
        return address;
    }

    public String getIdSiteList() {
        return idSiteList;
    }

    public String getTypeSite() {
        return typeSite;
    }

    public String getDistance() {
        return distance;
    }

    public String getPrice() {
        return price;
    }
}
