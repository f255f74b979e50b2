/*
 * Holds a video entry's int id, name and url from JSON. ObjetoFilter sees only the id, as a string
 * such as "42" for 42, and the name, while the url is reached through getUrl alone.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Movie implements ObjetoFilter {
	@SerializedName("idMovie") private int idMovie;
	@SerializedName("name") private String name;
	@SerializedName("url") private String url;
	public int getIdMovie() {
		return idMovie;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	@Override
	public String id() {
		return String.valueOf(idMovie);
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
