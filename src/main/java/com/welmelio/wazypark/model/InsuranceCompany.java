/*
 * Carries an insurer's id and name from JSON and presents them through ObjetoFilter as the id and
 * display name, leaving both extra values null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InsuranceCompany implements Serializable, ObjetoFilter {
	@SerializedName("idInsurance") private String idInsurance;
	@SerializedName("name") private String name;
	/**
	 * The id has no setter, so it keeps whatever the "idInsurance" key supplied, or null.
	 */
	public String getIdInsurance() {
		return idInsurance;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String id() {
		return idInsurance;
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
