/*
 * Describes one alert type read from JSON and exposes it through ObjetoFilter. The numeric id
 * becomes a string id, the type name is the display name and the description is the first extra
 * value.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class AlertType implements ObjetoFilter {

	private static final long	serialVersionUID	= 1L;
	@SerializedName("idAlertType")
	private int					idAlertType;
	@SerializedName("alertType")
	private String				alertType;
	@SerializedName("description")
	private String				alertDesc;
	@SerializedName("plate")
	private boolean				plate;

	public int getIdAlertType() {

		return this.idAlertType;
	}

	public String getAlertType() {

		return this.alertType;
	}

	public String getAlertDesc() {

		return this.alertDesc;
	}

	@Override
	public String id() {

		return String.valueOf(this.idAlertType);
	}

	@Override
	public String nombre() {

		// String.valueOf turns a null alertType into the text "null" rather than returning null.
		return String.valueOf(this.alertType);
	}

	@Override
	public String extra1() {

		return this.alertDesc;
	}

	@Override
	public String extra2() {

		return null;
	}

}
