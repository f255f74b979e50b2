/*
 * Holds a user's points summary that Gson maps from JSON keys to fields. Point counts and saving
 * arrive as strings, so callers must parse them before doing arithmetic, while idLevel is an int.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPoint implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("points")
	private String points;
	@SerializedName("idLevel")
	private int idLevel;
	/**
	 * Filled from accumulatedPoints and availablePoints, and neither field has a setter.
	 */
	@SerializedName("accumulatedPoints")
	private String accumPoints;
	@SerializedName("availablePoints")
	private String avalPoints;
	@SerializedName("saving")
	private String saving;
	public UserPoint() {
		super();
	}
	public String getAccumPoints() {
		return accumPoints;
	}
	public String getAvalPoints() {
		return avalPoints;
	}
	public String getSaving() {
		return saving;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public int getIdLevel() {
		return idLevel;
	}
	public void setIdLevel(int idLevel) {
		this.idLevel = idLevel;
	}
}
