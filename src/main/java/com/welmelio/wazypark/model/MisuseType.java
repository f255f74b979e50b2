/*
 * Maps a misuse category from JSON onto ObjetoFilter: the int id becomes the string id, misuseType
 * becomes the name and description becomes the first extra.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class MisuseType implements ObjetoFilter {
	/**
	 * The class is Serializable through ObjetoFilter, so this UID applies.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("idMisuseType") private int idMisuseType;
	@SerializedName("misuseType") private String misuseType;
	@SerializedName("description") private String description;
	public int getIdMisuseType() {
		return idMisuseType;
	}
	public String getMisuseType() {
		return misuseType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String id() {
		// String.valueOf turns the default 0 of a missing key into "0", never null.
		return String.valueOf(idMisuseType);
	}
	@Override
	public String nombre() {
		return misuseType;
	}
	@Override
	public String extra1() {
		return description;
	}
	@Override
	public String extra2() {
		return null;
	}
	
}
