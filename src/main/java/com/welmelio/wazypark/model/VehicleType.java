/*
 * A vehicle type read by Gson whose numeric idType becomes the text id() of an ObjetoFilter, e.g.
 * 2 gives "2"; nombre() gives the type text and both extras are null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class VehicleType implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idType")
	private int idType;
	@SerializedName("type")
	private String type;

	public int getIdType() {
		return idType;
	}

	public String getType() {
		return type;
	}

	@Override
	public String id() {
		return String.valueOf(idType);
	}

	@Override
	public String nombre() {
		return type;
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
