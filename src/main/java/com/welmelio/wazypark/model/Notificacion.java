/*
 * Holds one notification as read from JSON. It carries ids for the notification, its alert and its
 * origin, along with a message, read and conversation flags, a type code, display texts and the
 * originating user. Only date, message and type have setters, and every other field keeps what the
 * JSON supplied.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notificacion implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("table") private String table;
	@SerializedName("idNotification") private int idNotification;
	@SerializedName("idAlertType") private int idAlertType;
	@SerializedName("idNotificationOrigin") private int idNotificationOrigin;
	@SerializedName("idAlert") private int idAlert;
	@SerializedName("message") private String message;
	@SerializedName("read") private boolean read;
	@SerializedName("conversation") private boolean conversation;
	@SerializedName("type") private int type;
	@SerializedName("vehicleText") private String vehicleText;
	@SerializedName("alertType") private String alertType;
	/**
	 * Java serialization of a notification also serializes this User when it is non-null, so that
	 * class has to be serializable at runtime.
	 */
	@SerializedName("userOrigin") private User userOrigin;
	@SerializedName("date") private String date;
	
	public int getIdNotification() {
		return idNotification;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getIdNotificationOrigin() {
		return idNotificationOrigin;
	}
	public int getIdAlert() {
		return idAlert;
	}
	public User getUserOrigin() {
		return userOrigin;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Uses a get prefix rather than is, unlike isConversation, and returns false when the key is
	 * absent.
	 */
	public boolean getRead() {
		return read;
	}
	public int getIdAlertType() {
		return idAlertType;
	}
	public boolean isConversation() {
		return conversation;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getVehicleText() {
		return vehicleText;
	}
	public String getAlertType() {
		return alertType;
	}
	public String getTable() {
		return table;
	}
}
