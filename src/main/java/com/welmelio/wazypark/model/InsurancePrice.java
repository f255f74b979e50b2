/*
 * Carries one price option as an id and a label read from JSON, exposed through ObjetoFilter as
 * the id and display name, with both extras null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InsurancePrice implements Serializable, ObjetoFilter {
	@SerializedName("idPrice") private String idPrice;
	@SerializedName("name") private String name;
	/**
	 * Only the label can be changed afterwards, because the id has no setter.
	 */
	public String getIdPrice() {
		return idPrice;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String id() {
		return idPrice;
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
