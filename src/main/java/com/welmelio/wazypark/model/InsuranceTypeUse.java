/*
 * Carries one type-of-use option as an id and a label read from JSON, exposed through ObjetoFilter
 * as the id and display name, with both extras null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InsuranceTypeUse implements Serializable, ObjetoFilter {
	/**
	 * Read from the "idTypeUse" key, and no setter exists for it.
	 */
	@SerializedName("idTypeUse") private String idTypeUse;
	@SerializedName("name") private String name;
	public String getIdTypeUse() {
		return idTypeUse;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String id() {
		return idTypeUse;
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
