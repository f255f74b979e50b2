/*
 * Serializable product with id, name, price and priceCent strings as received; the two prices come
 * from separate keys and are not converted here.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ITVProduct implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("idProduct")
	private String idProduct;
	@SerializedName("name")
	private String name;
	@SerializedName("price")
	private String price;
	@SerializedName("priceCent")
	private String priceCent;

	public String getIdProduct() {
		return idProduct;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCent() {
		return priceCent;
	}
}
