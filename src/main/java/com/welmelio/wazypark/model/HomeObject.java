/*
 * Serializable item with an id, title, icon and url strings and an update count, filled from JSON
 * or built locally.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeObject implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("id")
	private int id;
	@SerializedName("title")
	private String title;
	@SerializedName("icon")
	private String icon;
	@SerializedName("url")
	private String url;
	@SerializedName("updates")
	private int updates;

	/**
	 * Sets only id and title; an object built this way keeps icon and url null and updates 0.
	 */
	public HomeObject(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public int getUpdates() {
		return updates;
	}
}
