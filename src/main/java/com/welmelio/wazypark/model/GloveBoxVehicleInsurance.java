/*
 * Vehicle entry with its nested GloveBoxInsurance; ObjetoFilter users get idVehicle as id and name
 * as nombre, with both extras null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class GloveBoxVehicleInsurance implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idVehicle")
	private String idVehicle;
	@SerializedName("name")
	private String name;
	@SerializedName("insurance")
	private GloveBoxInsurance insurance;

	public String getIdVehicle() {
		return idVehicle;
	}

	public String getName() {
		return name;
	}

	public GloveBoxInsurance getInsurance() {
		return insurance;
	}

	@Override
	public String id() {
		// idVehicle is a string, so a missing key gives null here rather than "0" as in the
		// int-keyed models.
		return idVehicle;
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
