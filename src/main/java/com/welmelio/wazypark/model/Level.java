/*
 * A user level read from JSON by Gson: id, name, position text and road image number. The class is
 * Serializable and has getters and no setters.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Level implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("idLevel")
	private int idLevel;
	@SerializedName("name")
	private String name;
	@SerializedName("position")
	private String position;
	/**
	 * Common.getLevelRoad maps 4 to drawable img_road_04, or to img_road_01 when no drawable of
	 * that name exists.
	 */
	@SerializedName("roadImage")
	private int roadImage;

	public int getIdLevel() {
		return idLevel;
	}

	public String getName() {
		return name;
	}

	public String getPosition() {
		return position;
	}

	public int getRoadImage() {
		return roadImage;
	}
}
