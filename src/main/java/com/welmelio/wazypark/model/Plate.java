/*
 * Holds a number plate with its Format, filled by Gson from JSON or through the setters after the
 * empty constructor; idPlate has no setter.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Plate implements Serializable{

	/**
	 * A fixed serialVersionUID keeps Java serialization working across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("idPlate")
	private int idPlate;
	@SerializedName("numberPlate")
	private String numberPlate;
	@SerializedName("format")
	private Format format;
	
	public Plate() {
		
	}

	public int getIdPlate() {
		return idPlate;
	}
	
	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public String getNumberPlate() {
		return numberPlate;
	}

	public void setNumberPlate(String numberPlate) {
		this.numberPlate = numberPlate;
	}
	
}
