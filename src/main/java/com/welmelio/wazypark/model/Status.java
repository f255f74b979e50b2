package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

/**
 * Status of the dictionary reply; code is "OK", "TIENES ULTIMA VERSION" or "KO".
 */
public class Status {

	@SerializedName("code")
	private String code;

	public String getCode() {
		return code;
	}
}
