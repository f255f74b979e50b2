/*
 * A vehicle model read by Gson, whose id() is idModel and whose nombre() is the model text; both
 * extras are null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Model implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idModel")
	private String idModel;
	@SerializedName("model")
	private String model;
	/**
	 * Common.filterModel keeps a model only when this text equals the vehicle type id as a string,
	 * e.g. idType 2 matches "2".
	 */
	@SerializedName("type")
	private String type;

	public String getIdModel() {
		return idModel;
	}

	public String getModel() {
		return model;
	}

	public String getType() {
		return type;
	}

	@Override
	public String id() {
		return idModel;
	}

	@Override
	public String nombre() {
		return model;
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
