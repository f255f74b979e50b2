/*
 * Read-only Gson model holding a policy string and a phone string.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class LegalAssist {

	@SerializedName("policy")
	private String policy;
	@SerializedName("phone")
	private String phone;

	public String getPolicy() {
		return policy;
	}

	public String getPhone() {
		return phone;
	}
}
