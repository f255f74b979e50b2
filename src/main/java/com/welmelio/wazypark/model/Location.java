/*
 * A location read by Gson as a text id and a name, exposed both through its getters and as an
 * ObjetoFilter through id() and nombre().
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Location implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idLocation")
	private String idLocation;
	@SerializedName("name")
	private String name;

	public String getIdLocation() {
		return idLocation;
	}

	public String getName() {
		return name;
	}

	@Override
	public String id() {
		return idLocation;
	}

	@Override
	public String nombre() {
		return name;
	}

	/**
	 * Carries no extra values: extra1 and extra2 both return null.
	 */
	@Override
	public String extra1() {
		return null;
	}

	@Override
	public String extra2() {
		return null;
	}
}
