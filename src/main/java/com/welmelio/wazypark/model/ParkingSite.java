/*
 * A car park entry read by Gson with name, address, price and distance text plus two coordinates,
 * also usable as an ObjetoPoi. Only its coordinates and its fixed type reach the ObjetoPoi side;
 * the other ObjetoPoi members return 0 or null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

/**
 * Car park on the map and in the comparator; as an ObjetoPoi its type is 7.
 */
public class ParkingSite implements ObjetoPoi {

	private static final long serialVersionUID = 1L;
	@SerializedName("idParking")
	private String idParking;
	@SerializedName("name")
	private String name;
	@SerializedName("address")
	private String address;
	@SerializedName("price")
	private String price;
	/**
	 * distanceKm is text as sent, not computed here from the coordinates.
	 */
	@SerializedName("distanceKm")
	private String distanceKm;
	@SerializedName("copy")
	private int copy;
	@SerializedName("payParking")
	private int payParking;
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

	public String getPrice() {
		return price;
	}

	public String getDistanceKm() {
		return distanceKm;
	}

	public int getCopy() {
		return copy;
	}

	public int getPayParking() {
		return payParking;
	}

	/**
	 * Not tied to a site or level, so both ids report 0.
	 */
	@Override
	public int idSite() {
		return 0;
	}

	@Override
	public int idLevel() {
		return 0;
	}

	@Override
	public float xCoord() {
		return xCoord;
	}

	@Override
	public float yCoord() {
		return yCoord;
	}

	@Override
	public int idVehicle() {
		return 0;
	}

	/**
	 * No model, brand or user: these accessors return null, so callers must handle null.
	 */
	@Override
	public String model() {
		return null;
	}

	@Override
	public int idVehicleType() {
		return 0;
	}

	@Override
	public String brand() {
		return null;
	}

	@Override
	public int type() {
		return 7;
	}

	@Override
	public String user() {
		return null;
	}
}
