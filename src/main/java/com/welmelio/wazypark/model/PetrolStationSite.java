package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a petrol station through the ObjetoPoi contract, so code handling generic points can
 * read its coordinates and a type code. Gson fills the fields from JSON; only the coordinate and
 * type overrides carry station data, while the brand, model, vehicle, site, user and level
 * overrides return fixed null or zero values. Distances and prices stay as text.
 */
public class PetrolStationSite implements ObjetoPoi{

    @SerializedName("idPetrolStation")
    private String idPetrolStation;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    /**
     * xCoord and yCoord are read both by the getxCoord/getyCoord getters and by the ObjetoPoi
     * overrides, which return the same values.
     */
    @SerializedName("xCoordinate")
    private float xCoord;
    @SerializedName("yCoordinate")
    private float yCoord;
    @SerializedName("type")
    private String type;
    @SerializedName("distance")
    private String distance;
    @SerializedName("distanceKm")
    private String distanceKm;
    /**
     * payment is an int from JSON; this class attaches no meaning to its values.
     */
    @SerializedName("payment")
    private int payment;
    @SerializedName("price")
    private String price;
    @SerializedName("priceOriginal")
    private String priceOrig;

    public String getIdPetrolStation() {
        return idPetrolStation;
    }

    public float getxCoord() {
        return xCoord;
    }

    public float getyCoord() {
        return yCoord;
    }


    @Override
    public float xCoord() {
        return xCoord;
    }

    @Override
    public float yCoord() {
        return yCoord;
    }

    /**
     * Returns the fixed code 8 regardless of the type field, which is a separate String exposed by
     * getType().
     */
    @Override
    public int type() {
        return 8;
    }

    @Override
    public String brand() {
        return null;
    }

    @Override
    public String model() {
        return null;
    }

    @Override
    public int idVehicle() {
        return 0;
    }

    @Override
    public int idVehicleType() {
        return 0;
    }

    @Override
    public int idSite() {
        return 0;
    }

    @Override
    public String user() {
        return null;
    }

    @Override
    public int idLevel() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getDistance() {
        return distance;
    }

    public int getPayment() {
        return payment;
    }

    public String getPrice() {
        return price;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public String getPriceOrig() {
        return priceOrig;
    }
}
