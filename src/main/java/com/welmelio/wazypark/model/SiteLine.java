/*
 * Holds a line segment between an initial and a final point, given as separate x and y floats,
 * with a colour string, all filled by Gson.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SiteLine implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The JSON keys give x and y per end, so the start is (xCoordInit, yCoordInit) and the end is
	 * (xCoordEnd, yCoordEnd).
	 */
	@SerializedName("xCoordinateInitial")
	private float xCoordInit;
	@SerializedName("xCoordinateFinal")
	private float xCoordEnd;
	@SerializedName("yCoordinateInitial")
	private float yCoordInit;
	@SerializedName("yCoordinateFinal")
	private float yCoordEnd;
	/**
	 * color is stored as received; nothing here parses it into a colour value.
	 */
	@SerializedName("colourApp")
	private String color;
	
	public SiteLine() {
		
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public float getxCoordInit() {
		return xCoordInit;
	}

	public float getxCoordEnd() {
		return xCoordEnd;
	}

	public float getyCoordInit() {
		return yCoordInit;
	}

	public float getyCoordEnd() {
		return yCoordEnd;
	}

	public String getColor() {
		return color;
	}
}
