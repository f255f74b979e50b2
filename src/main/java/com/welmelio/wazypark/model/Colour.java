/*
 * Colour option from the idColour and colour keys, offered to ObjetoFilter users as id and nombre,
 * with null extras.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Colour implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idColour")
	private int idColour;
	@SerializedName("colour")
	private String colour;

	public int getIdColour() {
		return idColour;
	}

	public String getColour() {
		return colour;
	}

	@Override
	public String id() {
		// An absent idColour gives "0", since the int defaults to 0.
		return String.valueOf(idColour);
	}

	@Override
	public String nombre() {
		return colour;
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
