/*
 * A read-only news item mapped from JSON by Gson; no setters exist, so its values change only
 * through deserialization.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class New implements Serializable {
	@SerializedName("idNew") private String idNew;
	@SerializedName("title") private String title;
	@SerializedName("subtitle") private String subtitle;
	/**
	 * Kept as the raw JSON string, because no date parsing happens in this class.
	 */
	@SerializedName("date") private String date;
	@SerializedName("urlBlog") private String urlBlog;
	public String getIdNew() {
		return idNew;
	}
	public String getTitle() {
		return title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getDate() {
		return date;
	}
	public String getUrlBlog() {
		return urlBlog;
	}
	
}
