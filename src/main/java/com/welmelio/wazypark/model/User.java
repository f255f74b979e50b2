/*
 * The logged-in user as Gson reads it from JSON: identity, token, contact data, level, points,
 * completedGloveBox, permission type and vehicle list. Most fields have only getters; language,
 * level, both point counts, permission type and vehicles can also be set on the object.
 * Serializable, so it can be stored and read back as one object.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Logged-in user; kept in storage under "storage_user".
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("idUser")
	private int idUser;
	@SerializedName("userToken")
	private String userToken;
	@SerializedName("alias")
	private String alias;
	@SerializedName("name")
	private String name;
	@SerializedName("surname")
	private String surname;
	@SerializedName("email")
	private String email;
	@SerializedName("phone")
	private String phone;
	@SerializedName("nif")
	private String nif;
	@SerializedName("zip")
	private String zip;
	@SerializedName("language")
	private String language;
	/**
	 * Common.getLevelRank maps idLevel 3 to drawable avatares_wazy_03 and falls back to
	 * avatares_wazy_01 when no drawable of that name exists.
	 */
	@SerializedName("idLevel")
	private int idLevel;
	/**
	 * Both point counts are strings as the JSON holds them; parse them before any arithmetic.
	 */
	@SerializedName("accumulatedPoints")
	private String accumPoints;
	@SerializedName("availablePoints")
	private String avalPoints;
	@SerializedName("completedGloveBox")
	private int completedGloveBox;
	@SerializedName("typePermission")
	private int typePermission;
	/**
	 * Null when the JSON has no vehicles key; setVehicles replaces the list reference and does not
	 * copy it.
	 */
	@SerializedName("vehicles")
	private ArrayList<Vehicle> vehicles;

	public int getIdUser() {
		return idUser;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getNif() {
		return nif;
	}

	public String getZip() {
		return zip;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getIdLevel() {
		return idLevel;
	}

	public void setIdLevel(int idLevel) {
		this.idLevel = idLevel;
	}

	public String getAccumPoints() {
		return accumPoints;
	}

	public void setAccumPoints(String accumPoints) {
		this.accumPoints = accumPoints;
	}

	public String getAvalPoints() {
		return avalPoints;
	}

	public void setAvalPoints(String avalPoints) {
		this.avalPoints = avalPoints;
	}

	public int getCompletedGloveBox() {
		return completedGloveBox;
	}

	public void setTypePermission(int typePermission) {
		this.typePermission = typePermission;
	}

	public ArrayList<Vehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(ArrayList<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}
}
