/*
 * Pairs a door id from the "idDoor" key with its "numbers" text and offers them to ObjetoFilter as
 * id and display name, with no extra values. Setters let callers change both fields.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Door implements ObjetoFilter {

	@SerializedName("idDoor")
	private String	idDoors;
	@SerializedName("numbers")
	private String	number;

	public String getIdDoors() {

		return this.idDoors;
	}

	public void setIdDoors(String idDoors) {

		this.idDoors = idDoors;
	}

	public String getNumber() {

		return this.number;
	}

	public void setNumber(String number) {

		this.number = number;
	}

	@Override
	public String id() {

		return this.idDoors;
	}

	@Override
	public String nombre() {

		return this.number;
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
