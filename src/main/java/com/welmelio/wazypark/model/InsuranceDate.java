/*
 * Carries one expiry-date option as an id and a label from JSON, presented through ObjetoFilter as
 * the id and display name, with both extras null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InsuranceDate implements Serializable, ObjetoFilter {
	/**
	 * Filled from the JSON key "idDateExpiry", not "idDate".
	 */
	@SerializedName("idDateExpiry") private String idDate;
	@SerializedName("name") private String name;
	public String getIdDate() {
		return idDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String id() {
		return idDate;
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
