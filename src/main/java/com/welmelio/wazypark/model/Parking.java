/*
 * Full detail of a car park read from JSON by Gson, and Serializable so it can be kept or passed
 * whole. Almost every value, counts and price included, arrives as a string; only the two
 * coordinates are floats. It has getters and no setters.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Parking implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("idParking")
	private String idParking;
	@SerializedName("name")
	private String name;
	@SerializedName("address")
	private String address;
	@SerializedName("phone")
	private String phone;
	/**
	 * The JSON key is "schedule"; the field and its getter keep the spelling shedule.
	 */
	@SerializedName("schedule")
	private String shedule;
	@SerializedName("price")
	private String price;
	@SerializedName("typePrice")
	private String typePrice;
	@SerializedName("places")
	private String places;
	/**
	 * Free places come from "placesAvailable" as text, beside the total in places.
	 */
	@SerializedName("placesAvailable")
	private String placesAv;
	@SerializedName("payments")
	private String payments;
	@SerializedName("type")
	private String type;
	@SerializedName("specs")
	private String specs;
	/**
	 * Both coordinates are read as floats; a missing key leaves the field at 0.
	 */
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;

	public String getIdParking() {
		return idParking;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getShedule() {
		return shedule;
	}

	public String getPrice() {
		return price;
	}

	public String getTypePrice() {
		return typePrice;
	}

	public String getPlaces() {
		return places;
	}

	public String getPlacesAv() {
		return placesAv;
	}

	public String getPayments() {
		return payments;
	}

	public String getType() {
		return type;
	}

	public String getSpecs() {
		return specs;
	}

	public float getxCoord() {
		return xCoord;
	}

	public float getyCoord() {
		return yCoord;
	}
}
