/*
 * Holds one alert point that Gson decodes from JSON, with an alias, a minute count, a level id, a
 * message and x/y coordinates. For ObjetoPoi it passes the alias, level and coordinates straight
 * through and returns fixed values for the rest, so every alert reports the same type, vehicle and
 * site ids.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlertSite implements Serializable, ObjetoPoi {

	private static final long	serialVersionUID	= 1L;
	@SerializedName("alias")
	private String				alias;
	@SerializedName("minutes")
	private int					minutes;
	/**
	 * Gson fills yCoord from the "yCoordinate" key and xCoord from "xCoordinate". The plain
	 * getters and the ObjetoPoi accessors read these same fields.
	 */
	@SerializedName("yCoordinate")
	private float				yCoord;
	@SerializedName("xCoordinate")
	private float				xCoord;
	@SerializedName("idLevel")
	private int					idLevel;
	@SerializedName("message")
	private String				message;

	public String getAlias() {

		return this.alias;
	}

	public int getMinutes() {

		return this.minutes;
	}

	public float getxCoord() {

		return this.xCoord;
	}

	public float getyCoord() {

		return this.yCoord;
	}

	public String getMessage() {

		return this.message;
	}

	public void setMessage(String message) {

		this.message = message;
	}

	public int getIdLevel() {

		return this.idLevel;
	}

	@Override
	public float xCoord() {

		return this.getxCoord();
	}

	@Override
	public float yCoord() {

		return this.getyCoord();
	}

	@Override
	public int type() {

		// Every instance returns a fixed -3, and no field feeds it.
		return -3;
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

		return -1;
	}

	@Override
	public int idVehicleType() {

		return 0;
	}

	@Override
	public int idSite() {

		return -1;
	}

	@Override
	public String user() {

		return this.alias;
	}

	@Override
	public int idLevel() {

		return this.idLevel;
	}

}
