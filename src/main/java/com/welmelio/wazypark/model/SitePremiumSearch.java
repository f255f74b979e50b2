/*
 * Holds one premium-site search result that Gson builds from JSON, and presents it through the
 * ObjetoPoi interface so it can be handled like other point-of-interest objects. Each JSON key
 * maps onto a field through @SerializedName. The getters return the raw values, while the
 * interface methods adapt them: coordinates, alias and ratingPremium pass through, and the rest
 * return constants.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SitePremiumSearch implements Serializable, ObjetoPoi {
	private static final long serialVersionUID = 1L;
	/**
	 * The JSON key idSitePremiumSearch lands here as a string, but the interface method idSite()
	 * never reads it.
	 */
	@SerializedName("idSitePremiumSearch")
	private String idSite;
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;
	@SerializedName("alias")
	private String alias;
	@SerializedName("typeVehicle")
	private int typeVehicle;
	@SerializedName("idLevel")
	private String idLevel;
	@SerializedName("ratingPremium")
	private int ratingPremium;
	@SerializedName("chat")
	private int chat;
	@SerializedName("idChat")
	private String idChat;
	@SerializedName("date")
	private String date;
	@SerializedName("price")
	private String price;
	@SerializedName("address")
	private String address;
	public SitePremiumSearch() {
		super();
	}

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
		return 11;
	}

	/**
	 * Returns -12 for every instance rather than the idSite string, so callers of the interface
	 * cannot tell results apart by this id.
	 */
	@Override
	public int idSite() {
		return -12;
	}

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
	public String user() {
		return alias;
	}

	/**
	 * Returns ratingPremium, not the idLevel string field, which is reachable only through
	 * getIdLevel().
	 */
	@Override
	public int idLevel() {
		return ratingPremium;
	}

	@Override
	public int idVehicleType() {
		return 0;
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

	public String getPrice() {
		return price;
	}

}
