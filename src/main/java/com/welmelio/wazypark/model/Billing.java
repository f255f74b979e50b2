/*
 * Read-only Gson model of billing details: cif, email, business name, address, post code and a
 * nested Country. Each field comes from the JSON key in its annotation, and an absent key leaves
 * it null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Billing {

	@SerializedName("cif")
	private String cif;
	@SerializedName("email")
	private String email;
	@SerializedName("businessName")
	private String businessName;
	@SerializedName("address")
	private String addres;
	@SerializedName("postCode")
	private String postCode;
	@SerializedName("country")
	private Country country;

	public String getCif() {
		return cif;
	}

	public String getEmail() {
		return email;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getAddres() {
		return addres;
	}

	public String getPostCode() {
		return postCode;
	}

	public Country getCountry() {
		return country;
	}
}
