/*
 * Plain Gson model holding a warranty contract value and a phone string, where only the phone can
 * be changed after parsing.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class WarrantyContract {
	@SerializedName("contract")
	private String contract;
	@SerializedName("phone")
	private String phone;

	public WarrantyContract() {
		super();
	}

	public String getContract() {
		return contract;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}


}
