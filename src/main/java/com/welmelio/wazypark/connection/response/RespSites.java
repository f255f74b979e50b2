/*
 * Gathers one large Gson-decoded reply: lists of sites, vehicles, parkings, petrol stations,
 * alerts, lines and premium sites, plus several integer values beside the inherited status. Every
 * list stays null and every int stays 0 when its JSON key is missing, so callers must check a list
 * before iterating it. Most Java field names match their keys, but a few differ, noted below.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.AlertSite;
import com.welmelio.wazypark.model.ParkingSite;
import com.welmelio.wazypark.model.PetrolStationSite;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.SiteLine;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.model.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable, but RespStatus does not, so Java serialization drops status and it
 * reads back as 0; every list element class must be Serializable for serialization to succeed.
 */
public class RespSites extends RespStatus implements Serializable {

    @SerializedName("sites")
    private ArrayList<Site> sites;
    @SerializedName("vehicles")
    private ArrayList<Vehicle> vehicles;
    @SerializedName("typePermission")
    private int typePermission;
    @SerializedName("parkings")
    private ArrayList<ParkingSite> parkings;
    @SerializedName("petrolStations")
    private ArrayList<PetrolStationSite> petrolStations;
    @SerializedName("agentAlerts")
    private ArrayList<AlertSite> agentAlerts;
    /**
     * Field thiefAlerts maps to the JSON key "theftAlerts", and getThiefAlerts returns it.
     */
    @SerializedName("theftAlerts")
    private ArrayList<AlertSite> thiefAlerts;
    /**
     * Read here as a String, while RespGuPercent reads the same JSON key as an int.
     */
    @SerializedName("completedGloveBox")
    private String completedGloveBox;
    /**
     * Field lines holds the list from the JSON key "sitesLines".
     */
    @SerializedName("sitesLines")
    private ArrayList<SiteLine> lines;
    /**
     * Uses the same Site type as sites but is a separate list filled from its own key.
     */
    @SerializedName("sitesPeopleReducedMobility")
    private ArrayList<Site> sitesPeopleReducedMobility;
    @SerializedName("availableSitesPremium")
    private int availableSitesPremium;
    @SerializedName("sitesPremium")
    private ArrayList<SitePremium> sitesPremium;
    @SerializedName("sitesPremiumSearch")
    private ArrayList<SitePremiumSearch> sitesPremiumSearch;
    /**
     * Singular field name, plural JSON key "pendingChats"; the getter is getPendingChat.
     */
    @SerializedName("pendingChats")
    private int pendingChat;
    @SerializedName("timePremium")
    private int timePremium;
    @SerializedName("reserve")
    private int reserve;
    @SerializedName("help")
    private int help;

    public ArrayList<Site> getSites() {
        return sites;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public int getTypePermission() {
        return typePermission;
    }

    public ArrayList<ParkingSite> getParkings() {
        return parkings;
    }

    public ArrayList<PetrolStationSite> getPetrolStations() {
        return petrolStations;
    }

    public ArrayList<AlertSite> getAgentAlerts() {
        return agentAlerts;
    }

    public ArrayList<AlertSite> getThiefAlerts() {
        return thiefAlerts;
    }

    public String getCompletedGloveBox() {
        return completedGloveBox;
    }

    public ArrayList<SiteLine> getLines() {
        return lines;
    }

    public ArrayList<Site> getSitesPeopleReducedMobility() {
        return sitesPeopleReducedMobility;
    }

    public int getAvailableSitesPremium() {
        return availableSitesPremium;
    }

    public ArrayList<SitePremium> getSitesPremium() {
        return sitesPremium;
    }

    public ArrayList<SitePremiumSearch> getSitesPremiumSearch() {
        return sitesPremiumSearch;
    }

    public int getPendingChat() {
        return pendingChat;
    }

    public int getTimePremium() {
        return timePremium;
    }

    public int getReserve() {
        return reserve;
    }

    public int getHelp() {
        return help;
    }
}
