/*
 * Maps a YearCarnetType option from JSON (idYearCarnetType, description) and exposes it through
 * the ObjetoFilter methods.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YearCarnetType implements Serializable, ObjetoFilter {
	@SerializedName("idYearCarnetType")
	private int idYear;
	@SerializedName("description")
	private String description;
	public YearCarnetType() {
		super();
	}
	public int getIdYear() {
		return idYear;
	}
	public void setIdYear(int idYear) {
		this.idYear = idYear;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Converts the int id to text, so idYear 3 becomes "3", and an unset id gives "0".
	 */
	@Override
	public String id() {
		return String.valueOf(idYear);
	}
	@Override
	public String nombre() {
		return description;
	}
	/**
	 * Both extra values are always null here, so callers of extra1 and extra2 must handle null.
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
