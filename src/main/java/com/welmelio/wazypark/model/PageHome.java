/*
 * Wraps the JSON "services" array as a list of HomeObject.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PageHome implements Serializable {
	@SerializedName("services") private ArrayList<HomeObject> services;

	/**
	 * Returns the stored list itself, or null if the key was missing.
	 */
	public ArrayList<HomeObject> getServices() {
		return services;
	}
}
