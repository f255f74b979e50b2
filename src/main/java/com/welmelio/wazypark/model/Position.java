/*
 * A position with its alias and points, all three read by Gson as strings and exposed through
 * getters only.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Position {

	@SerializedName("position")
	private String position;
	@SerializedName("alias")
	private String alias;
	@SerializedName("points")
	private String points;

	public String getPosition() {
		return position;
	}

	public String getAlias() {
		return alias;
	}

	public String getPoints() {
		return points;
	}
}
