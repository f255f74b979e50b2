/*
 * Mutable holder for one recorded point: float latitude and longitude and an int speed.
 */
package com.welmelio.wazypark.model;

/**
 * Position row of the positions table; speed in km/h.
 */
public class HistoricPosition {

	private float lat;
	private float lng;
	private int speed;

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		// For lat 40.5, lng -3.7 and speed 50 this gives "lat: 40.5, lng: -3.7, speed: 50".
		return "lat: " + lat + ", lng: " + lng + ", speed: " + speed;
	}
}
