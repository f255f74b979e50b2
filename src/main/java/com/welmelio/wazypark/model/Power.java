/*
 * An engine power option read by Gson, with the "codPower" key stored as id and returned by both
 * getId() and id().
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Power implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("codPower")
	private String id;
	@SerializedName("power")
	private String power;

	public String getId() {
		return id;
	}

	public String getPower() {
		return power;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public String nombre() {
		return power;
	}

	/**
	 * Carries no extras; extra1 and extra2 return null.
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
