/*
 * Brand record with its list of Model objects, exposed through ObjetoFilter as id and nombre, with
 * both extras null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Brand implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("idBrand")
	private int idBrand;
	@SerializedName("brand")
	private String brand;
	@SerializedName("models")
	private ArrayList<Model> model;

	public int getIdBrand() {
		return idBrand;
	}

	public String getBrand() {
		return brand;
	}

	public ArrayList<Model> getModel() {
		return model;
	}

	@Override
	public String id() {
		// idBrand is an int, so an absent key yields "0" here, not null.
		return String.valueOf(idBrand);
	}

	@Override
	public String nombre() {
		return brand;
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
