/*
 * Read-only Gson model of a user profile: name, surname, year, nif and zip as strings, plus nested
 * Gender, PointCarnet and YearCarnetType objects.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class GloveBoxUser {

	@SerializedName("name")
	private String name;
	@SerializedName("surname")
	private String surname;
	/**
	 * Kept as the string received; nothing here parses it into a number.
	 */
	@SerializedName("year")
	private String year;
	@SerializedName("nif")
	private String nif;
	@SerializedName("zip")
	private String zip;
	@SerializedName("gender")
	private Gender gender;
	@SerializedName("pointsCarnet")
	private PointCarnet pointsCarnet;
	/**
	 * Filled from the key yearsCarnetType, not from the field name, so the annotation must match
	 * the JSON.
	 */
	@SerializedName("yearsCarnetType")
	private YearCarnetType yearsCarnet;

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getYear() {
		return year;
	}

	public String getNif() {
		return nif;
	}

	public String getZip() {
		return zip;
	}

	public Gender getGender() {
		return gender;
	}

	public PointCarnet getPointsCarnet() {
		return pointsCarnet;
	}

	public YearCarnetType getYearsCarnet() {
		return yearsCarnet;
	}
}
