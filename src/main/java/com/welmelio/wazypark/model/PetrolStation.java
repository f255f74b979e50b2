/*
 * Petrol station data read by Gson, with name, address, schedule, update date, a price map and
 * coordinates. The constructor builds a filter entry from type, selected and discount alone,
 * leaving the other fields null or 0.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Petrol station detail, and an entry of the brand filter (type = brand, selected = shown).
 */
public class PetrolStation implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("type")
	private String type;
	/**
	 * Public and also settable, so the entry's shown state can be toggled in place.
	 */
	@SerializedName("selected")
	public boolean selected;
	@SerializedName("discount")
	private PetrolStationDiscount discount;
	@SerializedName("name")
	private String name;
	@SerializedName("address")
	private String address;
	@SerializedName("schedule")
	private String shedule;
	@SerializedName("dateUpdate")
	private String dateUpdate;
	/**
	 * Prices keyed and valued as strings exactly as the JSON object holds them; null when the key
	 * is absent.
	 */
	@SerializedName("petrolPrices")
	private HashMap<String, String> petrolPrices;
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;

	/**
	 * Gson skips this constructor, as there is no no-arg one, so parsed stations get every field
	 * from JSON instead.
	 */
	public PetrolStation(String type, boolean selected, PetrolStationDiscount discount) {
		this.type = type;
		this.selected = selected;
		this.discount = discount;
	}

	public String getType() {
		return type;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public PetrolStationDiscount getDiscount() {
		return discount;
	}

	public void setDiscount(PetrolStationDiscount discount) {
		this.discount = discount;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getShedule() {
		return shedule;
	}

	public String getDateUpdate() {
		return dateUpdate;
	}

	public HashMap<String, String> getPetrolPrices() {
		return petrolPrices;
	}

	public float getxCoord() {
		return xCoord;
	}

	public float getyCoord() {
		return yCoord;
	}
}
