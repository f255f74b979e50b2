/*
 * Gender option from the idGender and gender keys, offered as ObjetoFilter id and nombre with null
 * extras.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Gender implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	/**
	 * LegalInfoBasic writes this type with Parcel.writeSerializable, so it has to stay
	 * Serializable.
	 */
	@SerializedName("idGender")
	private int idGender;
	@SerializedName("gender")
	private String gender;

	public int getIdGender() {
		return idGender;
	}

	public String getGender() {
		return gender;
	}

	@Override
	public String id() {
		return String.valueOf(idGender);
	}

	@Override
	public String nombre() {
		return gender;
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
