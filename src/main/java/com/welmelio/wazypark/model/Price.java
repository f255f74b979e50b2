/*
 * Holds a price option with a numeric id and a name, readable through ObjetoFilter, whose extra1
 * and extra2 are both null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Price implements Serializable,ObjetoFilter{

	private static final long serialVersionUID = 1L;
	@SerializedName("idPrice")
	private int idPrice;
	@SerializedName("priceName")
	private String name;
	
	public int getIdPrice() {
		return idPrice;
	}

	public String getName() {
		return name;
	}

	public void setIdPrice(int idPrice) {
		this.idPrice = idPrice;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Converts the int id to text, so idPrice 12 gives "12"; an id that was never set gives "0".
	 */
	@Override
	public String id() {
		return String.valueOf(idPrice);
	}

	@Override
	public String nombre() {
		return name;
	}

	@Override
	public String extra1() {
		return null;
	}

	@Override
	public String extra2() {
		return null;
	}
}
