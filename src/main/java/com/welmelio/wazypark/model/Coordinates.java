/*
 * Holds one x/y float pair that Gson decodes from the "xCoordinate" and "yCoordinate" keys; the
 * values can only be read back through getters.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Coordinates {

	@SerializedName("yCoordinate")
	private float	yCoord;
	@SerializedName("xCoordinate")
	private float	xCoord;

	public float getxCoord() {

		return this.xCoord;
	}

	public float getyCoord() {

		return this.yCoord;
	}

}
