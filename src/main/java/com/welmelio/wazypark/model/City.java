/*
 * Maps a city's id and name from JSON and presents them through ObjetoFilter. The int id is turned
 * into a string, and both extra values come back as empty strings.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class City implements ObjetoFilter {

	private static final long	serialVersionUID	= 1L;
	@SerializedName("idCity")
	private int					idCity;
	@SerializedName("name")
	private String				cityName;

	public int getIdCity() {

		return this.idCity;
	}

	public String getCityName() {

		return this.cityName;
	}

	@Override
	public String id() {

		return String.valueOf(this.idCity);
	}

	@Override
	public String nombre() {

		return this.cityName;
	}

	@Override
	public String extra1() {

		return "";
	}

	@Override
	public String extra2() {

		return "";
	}

}
