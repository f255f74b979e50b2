/*
 * Language option whose language string is the ObjetoFilter id and whose name is nombre; both
 * extras are null, and a missing key gives null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Language implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("language")
	private String language;
	@SerializedName("name")
	private String name;

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	@Override
	public String id() {
		return language;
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
