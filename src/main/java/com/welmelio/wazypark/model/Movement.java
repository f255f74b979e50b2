/*
 * One movement record as Gson reads it: six fields, date and price included, kept as raw strings
 * with getters and no setters or parsing.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Movement {

	@SerializedName("type")
	private String type;
	@SerializedName("date")
	private String date;
	@SerializedName("commerce")
	private String commerce;
	@SerializedName("vehicle")
	private String vehicle;
	@SerializedName("product")
	private String product;
	/**
	 * Price stays text, so any sum or sort must parse it first.
	 */
	@SerializedName("price")
	private String price;

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getCommerce() {
		return commerce;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getProduct() {
		return product;
	}

	public String getPrice() {
		return price;
	}
}
