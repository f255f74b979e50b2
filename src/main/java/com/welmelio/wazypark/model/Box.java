/*
 * Serializable Gson model with a type string, an int length and a character string; a missing
 * length key leaves 0.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Box implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("type")
	private String type;
	@SerializedName("length")
	private int length;
	@SerializedName("character")
	private String character;

	public String getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public String getCharacter() {
		return character;
	}
}
