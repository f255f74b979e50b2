/*
 * A vehicle record read by Gson with name, plate, country id and an active int; active is the only
 * field with a setter.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class VehicleService implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idVehicle")
	private int idVehicle;
	@SerializedName("name")
	private String name;
	@SerializedName("plate")
	private String plate;
	/**
	 * idCountry is numeric, and plate is plain text here rather than the Plate object that Vehicle
	 * holds.
	 */
	@SerializedName("idCountry")
	private int idCountry;
	@SerializedName("active")
	private int active;

	public int getIdVehicle() {
		return idVehicle;
	}

	public String getName() {
		return name;
	}

	public String getPlate() {
		return plate;
	}

	public int getIdCountry() {
		return idCountry;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	/**
	 * id() is idVehicle as text, e.g. 7 gives "7", while nombre() is the name.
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
}
