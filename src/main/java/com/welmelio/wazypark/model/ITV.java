/*
 * Read-only Gson model of an ITV entry: its id, name, address, phone, schedule, services, text,
 * payment, price and two distance values, all as strings, plus a list of ITVProduct and float
 * coordinates. It is Serializable, so the whole entry, products included, can be passed as one
 * object.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ITV implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Read from the key idITV, which differs in case from the field name.
	 */
	@SerializedName("idITV")
	private String idItv;
	@SerializedName("name")
	private String name;
	@SerializedName("address")
	private String address;
	@SerializedName("phone")
	private String phone;
	@SerializedName("schedule")
	private String schedule;
	@SerializedName("services")
	private String services;
	@SerializedName("text")
	private String text;
	@SerializedName("payment")
	private String payment;
	@SerializedName("price")
	private String price;
	/**
	 * distance and distanceKm come from separate keys; no conversion between them happens here.
	 */
	@SerializedName("distance")
	private String distance;
	@SerializedName("distanceKm")
	private String distanceKm;
	/**
	 * Null when the key is absent, so callers must check before iterating.
	 */
	@SerializedName("products")
	private ArrayList<ITVProduct> products;
	/**
	 * Floats default to 0 when xCoordinate or yCoordinate is missing.
	 */
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;

	public String getIdItv() {
		return idItv;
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

	public String getSchedule() {
		return schedule;
	}

	public String getServices() {
		return services;
	}

	public String getText() {
		return text;
	}

	public String getPayment() {
		return payment;
	}

	public String getPrice() {
		return price;
	}

	public String getDistance() {
		return distance;
	}

	public String getDistanceKm() {
		return distanceKm;
	}

	public ArrayList<ITVProduct> getProducts() {
		return products;
	}

	public float getxCoord() {
		return xCoord;
	}

	public float getyCoord() {
		return yCoord;
	}
}
