/*
 * Holds a province with its list of Location entries, parsed by Gson and exposed through
 * ObjetoFilter with idProvince as id() and name as nombre().
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Province implements ObjetoFilter{

	@SerializedName("idProvince")
	private String idProvince;
	@SerializedName("name")
	private String name;
	/**
	 * locations is null if the JSON omits it; getLocations returns the same list object, not a
	 * copy.
	 */
	@SerializedName("locations")
	private ArrayList<Location> locations;
	
	public String getIdProvince() {
		return idProvince;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	@Override
	public String id() {
		return idProvince;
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
}
