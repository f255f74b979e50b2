/*
 * A user vehicle read by Gson, with plate, brand and colour as nested objects, plus default flags
 * and coordinates. It serves both as an ObjetoFilter entry, with idVehicle as text for id(), and
 * as an ObjetoPoi marker carrying its coordinates, idVehicle and idVehicleType, while model, brand
 * and user return null.
 */
package com.welmelio.wazypark.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * User's vehicle; stored inside User and as "myDefaultVehicle". As an ObjetoPoi it is the user's
 * own car marker, type 6.
 */
public class Vehicle implements ObjetoFilter, ObjetoPoi {

	private static final long serialVersionUID = 1L;
	@SerializedName("idVehicle")
	private int idVehicle;
	@SerializedName("name")
	private String name;
	@SerializedName("plate")
	private Plate plate;
	@SerializedName("brand")
	private Brand brand;
	@SerializedName("colour")
	private Colour colour;
	@SerializedName("idVehicleType")
	private int idVehicleType;
	/**
	 * myDefault and myDefaultGS are ints as sent; this class does not interpret them.
	 */
	@SerializedName("myDefault")
	private int myDefault;
	@SerializedName("myDefaultGS")
	private int myDefaultGS;
	@SerializedName("positioned")
	private boolean positioned;
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;

	public int getIdVehicle() {
		return idVehicle;
	}

	public String getName() {
		return name;
	}

	public Plate getPlate() {
		return plate;
	}

	public Brand getBrand() {
		return brand;
	}

	public Colour getColour() {
		return colour;
	}

	public int getIdVehicleType() {
		return idVehicleType;
	}

	public int getMyDefault() {
		return myDefault;
	}

	public int getMyDefaultGS() {
		return myDefaultGS;
	}

	public boolean isPositioned() {
		return positioned;
	}

	/**
	 * xCoord is the latitude and yCoord the longitude here, e.g. 40.4 and -3.7 give LatLng(40.4,
	 * -3.7); a vehicle without coordinates gives (0, 0).
	 */
	public LatLng getPosition() {
		return new LatLng(xCoord, yCoord);
	}

	/**
	 * idVehicle 42 becomes "42", so filter ids compare as text.
	 */
	@Override
	public String id() {
		return String.valueOf(idVehicle);
	}

	@Override
	public String nombre() {
		return name;
	}

	@Override
	public String extra1() {
		return null;
	}

	@Override
	public String extra2() {
		return null;
	}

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
		return idVehicle;
	}

	@Override
	public String model() {
		return null;
	}

	@Override
	public int idVehicleType() {
		return idVehicleType;
	}

	/**
	 * The Brand object is reached through getBrand(); this ObjetoPoi accessor returns null.
	 */
	@Override
	public String brand() {
		return null;
	}

	@Override
	public int type() {
		return 6;
	}

	@Override
	public String user() {
		return null;
	}
}
