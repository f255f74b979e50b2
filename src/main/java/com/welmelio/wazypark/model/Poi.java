/*
 * Represents a map point that serves both the ObjetoPoi contract and the clustering library's
 * ClusterItem, so the same object can be clustered and handled as a generic point. Gson fills its
 * fields; the coordinate, site, user and level overrides delegate to those fields, while type()
 * and idVehicle() return -1.
 */
package com.welmelio.wazypark.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Poi implements Serializable, ObjetoPoi, ClusterItem{

	private static final long serialVersionUID = 1L;
	@SerializedName("idPoi")
	private int idPoi;
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;
	@SerializedName("active")
	private int active;
	@SerializedName("alias")
	private String alias;
	@SerializedName("idLevel")
	private int idLevel;
	
	public Poi() {
		
	}

	public int getIdPoi() {
		return idPoi;
	}

	public float getxCoord() {
		return xCoord;
	}

	public void setxCoord(float xCoord) {
		this.xCoord = xCoord;
	}

	public float getyCoord() {
		return yCoord;
	}

	public void setyCoord(float yCoord) {
		this.yCoord = yCoord;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getIdLevel() {
		return idLevel;
	}

	public void setIdLevel(int idLevel) {
		this.idLevel = idLevel;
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
		return -1;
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

	/**
	 * idSite() reports idPoi, so code using the ObjetoPoi view sees the point id in the site slot.
	 */
	@Override
	public int idSite() {
		return getIdPoi();
	}

	@Override
	public String user() {
		return alias;
	}

	@Override
	public int idLevel() {
		return idLevel;
	}

	/**
	 * LatLng takes latitude then longitude, so xCoord is treated as latitude and yCoord as
	 * longitude; LatLng clamps latitude to -90..90 and wraps longitude into -180..180.
	 */
	@Override
	public LatLng getPosition() {
		return new LatLng(getxCoord(), getyCoord());
	}

	/**
	 * No title or snippet is supplied; callers get null for both.
	 */
	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getSnippet() {
		return null;
	}
}
