/*
 * Describes a format tied to a country by idCountry, with a detail text, an example, a list of Box
 * objects and a viewDefault flag. For ObjetoFilter the int id becomes a string id, detail serves
 * as both display name and first extra, and example is the second extra.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Format implements ObjetoFilter {

	private static final long		serialVersionUID	= 1L;
	@SerializedName("idFormat")
	private int						idFormat;
	@SerializedName("idCountry")
	private int						idCountry;
	@SerializedName("detail")
	private String					detail;
	@SerializedName("example")
	private String					example;
	@SerializedName("boxes")
	private ArrayList<Box>			boxes;
	@SerializedName("viewDefault")
	private boolean					viewDefault;

	public int getIdFormat() {

		return this.idFormat;
	}

	public void setIdFormat(int idFormat) {

		this.idFormat = idFormat;
	}

	public int getIdCountry() {

		return this.idCountry;
	}

	public void setIdCountry(int idCountry) {

		this.idCountry = idCountry;
	}

	@Override
	public String id() {

		return String.valueOf(this.idFormat);
	}

	@Override
	public String nombre() {

		return this.detail;
	}

	@Override
	public String extra1() {

		return this.detail;
	}

	@Override
	public String extra2() {

		return this.example;
	}

	public String getDetail() {

		return this.detail;
	}

	public String getExample() {

		return this.example;
	}

	/**
	 * Returns the same list object held here, or null if the JSON had no "boxes". setBoxes
	 * replaces the whole list.
	 */
	public ArrayList<Box> getBoxes() {

		return this.boxes;
	}

	public void setBoxes(ArrayList<Box> boxes) {

		this.boxes = boxes;
	}

	public boolean isViewDefault() {
	
		return this.viewDefault;
	}

}
