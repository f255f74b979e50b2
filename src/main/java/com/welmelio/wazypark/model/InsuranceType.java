/*
 * Insurance type option whose string idType and name serve as ObjetoFilter id and nombre; extra1
 * and extra2 return null, and a missing key makes its value null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class InsuranceType implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idType")
	private String idType;
	@SerializedName("name")
	private String name;

	public String getIdType() {
		return idType;
	}

	public String getName() {
		return name;
	}

	@Override
	public String id() {
		return idType;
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
