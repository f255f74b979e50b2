/*
 * Holds one chat summary decoded from JSON: its id, the aliases of the site user and the
 * interested user, the site type, a date, an update count, an address and a copy type.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Chat {

	@SerializedName("idChat")
	private String	idChat;
	@SerializedName("aliasUserSite")
	private String	aliasUserSite;
	@SerializedName("aliasUserInterested")
	private String	aliasUserInterested;
	@SerializedName("typeSite")
	private String	typeSite;
	@SerializedName("date")
	private String	date;
	@SerializedName("updates")
	private int		updates;
	@SerializedName("address")
	private String	address;
	@SerializedName("typeCopy")
	private String	typeCopy;

	/**
	 * The empty constructor leaves every field null or 0 until Gson fills it. There are no
	 * setters, so only deserialization sets the values.
	 */
	public Chat() {

	}

	public String getIdChat() {

		return this.idChat;
	}

	public String getAliasUserSite() {

		return this.aliasUserSite;
	}

	public String getAliasUserInterested() {

		return this.aliasUserInterested;
	}

	public String getTypeSite() {

		return this.typeSite;
	}

	public String getDate() {

		return this.date;
	}

	public int getUpdates() {

		return this.updates;
	}

	public String getAddress() {

		return this.address;
	}

	public String getTypeCopy() {

		return this.typeCopy;
	}
}
