/*
 * Option read from the idKilometerActual and km keys; ObjetoFilter users get the id string as id
 * and km as nombre, with null extras.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class KilometerActual implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idKilometerActual")
	private String id;
	@SerializedName("km")
	private String km;

	public String getId() {
		return id;
	}

	public String getKm() {
		return km;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public String nombre() {
		return km;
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
