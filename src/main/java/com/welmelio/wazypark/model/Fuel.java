/*
 * Maps a fuel entry from JSON with its station id, fuel id and name. Through ObjetoFilter it
 * exposes the fuel id and name as id and display name, with no extra values.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fuel implements Serializable, ObjetoFilter {

	/**
	 * The station id is read-only: unlike idFuel and name it has no setter, and it is not part of
	 * the ObjetoFilter view.
	 */
	@SerializedName("idFuelStation")
	private String	idFuelStation;
	@SerializedName("idFuel")
	private String	idFuel;
	@SerializedName("name")
	private String	name;

	public String getIdFuel() {

		return this.idFuel;
	}

	public void setIdFuel(String idFuel) {

		this.idFuel = idFuel;
	}

	public String getName() {

		return this.name;
	}

	public void setName(String name) {

		this.name = name;
	}

	@Override
	public String id() {

		return this.idFuel;
	}

	@Override
	public String nombre() {

		return this.name;
	}

	@Override
	public String extra1() {

		return null;
	}

	@Override
	public String extra2() {

		return null;
	}

	public String getIdFuelStation() {
	
		return idFuelStation;
	}

}
