/*
 * Carries a user's permission settings as parsed by Gson: a numeric permission type, two friend
 * values kept as strings, and a list of friend strings. Only the list has a setter, so the other
 * fields change only through deserialization.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPermission implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("typePermission")
	private int typePermission;
	@SerializedName("friendsToGreen")
	private String friendsGreen;
	@SerializedName("friendsToWhite")
	private String friendsWhite;
	@SerializedName("friends")
	private ArrayList<String> friends;
	public UserPermission() {
		super();
	}
	public int getTypePermission() {
		return typePermission;
	}
	public String getFriendsGreen() {
		return friendsGreen;
	}
	public String getFriendsWhite() {
		return friendsWhite;
	}
	public ArrayList<String> getFriends() {
		return friends;
	}
	public void setFriends(ArrayList<String> friends) {
		this.friends = friends;
	}

}
