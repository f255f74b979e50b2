/*
 * Read-only Gson model of an alert: its AlertType, a User, and float coordinates taken from the
 * xCoordinate and yCoordinate keys, which default to 0 when absent.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Alert {

	@SerializedName("alertType")
	private AlertType idAlertType;
	@SerializedName("user")
	private User user;
	@SerializedName("xCoordinate")
	private float xCoord;
	@SerializedName("yCoordinate")
	private float yCoord;

	public AlertType getIdAlertType() {
		return idAlertType;
	}

	public User getUser() {
		return user;
	}

	public float getxCoord() {
		return xCoord;
	}

	public float getyCoord() {
		return yCoord;
	}
}
