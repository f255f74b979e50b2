/*
 * Represents a site on the map through the ObjetoPoi contract, with Gson filling id, coordinates,
 * brand, model, type, alias, minutes and level. Most overrides pass the stored fields through, so
 * type(), brand() and model() reflect the JSON values; idVehicle() is fixed at -1 and
 * idVehicleType() at 0.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Site implements Serializable,ObjetoPoi{

	private static final long serialVersionUID = 1L;
	@SerializedName("idSite")
	private int idSite;
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;
	@SerializedName("brand")
	private String brand;
	@SerializedName("model")
	private String model;
	@SerializedName("type")
	private int type;
	@SerializedName("alias")
	private String alias;
	/**
	 * minutes is exposed only through getMinutes and is not part of the ObjetoPoi view.
	 */
	@SerializedName("minutes")
	private int minutes;
	@SerializedName("idLevel")
	private int idLevel;
	
	public Site() {
		
	}

	public int getIdSite() {
		return idSite;
	}

	public float getxCoord() {
		return xCoord;
	}

	public float getyCoord() {
		return yCoord;
	}

	public int getType() {
		return type;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getIdLevel() {
		return idLevel;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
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
		return getType();
	}

	@Override
	public String brand() {
		return getBrand();
	}

	@Override
	public String model() {
		return getModel();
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
		return getIdSite();
	}

	/**
	 * user() reports the alias, so setAlias changes what ObjetoPoi callers see.
	 */
	@Override
	public String user() {
		return alias;
	}

	@Override
	public int idLevel() {
		return idLevel;
	}
}
