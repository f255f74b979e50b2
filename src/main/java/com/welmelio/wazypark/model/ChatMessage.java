/*
 * Represents one chat message from JSON, holding its text, optional audio, a date, a view value, a
 * map image URL and coordinates kept as strings. Besides the JSON fields it carries a local
 * playing flag. Every field has a setter, so callers can build or change messages in place.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessage implements Serializable {

	@SerializedName("idMessage")
	private String idMessage;

	@SerializedName("idUser")
	private String	idUser;

	@SerializedName("message")
	private String message;

	@SerializedName("audio")
	private String	audio;

	@SerializedName("date")
	private String	date;
	@SerializedName("view")

	private int view;

	@SerializedName("urlImageMap")
	private String urlImgMap;

	/**
	 * Coordinates stay strings here, unlike the float coordinates in AlertSite and Coordinates, so
	 * callers must parse them before any numeric use.
	 */
	@SerializedName("xCoordinate")
	private String xCoord;

	@SerializedName("yCoordinate")
	private String yCoord;

	private boolean	playing;

	public ChatMessage() {

	}

	public String getIdUser() {

		return this.idUser;
	}

	public String getMessage() {

		return this.message;
	}

	public String getDate() {

		return this.date;
	}

	public int getView() {

		return this.view;
	}

	public String getAudio() {

		return this.audio;
	}

	public void setIdUser(String idUser) {

		this.idUser = idUser;
	}

	public void setMessage(String message) {

		this.message = message;
	}

	public void setAudio(String audio) {

		this.audio = audio;
	}

	public void setDate(String date) {

		this.date = date;
	}

	/**
	 * The argument is stored in view; the playing flag is set only through setPlaying.
	 */
	public void setView(int playing) {

		this.view = playing;
	}

	public boolean isPlaying() {

		return this.playing;
	}

	public void setPlaying(boolean playing) {

		this.playing = playing;
	}

	public String getIdMessage() {

		return this.idMessage;
	}

	public String getxCoord() {

		return this.xCoord;
	}

	public void setxCoord(String xCoord) {

		this.xCoord = xCoord;
	}

	public String getyCoord() {

		return this.yCoord;
	}

	public void setyCoord(String yCoord) {

		this.yCoord = yCoord;
	}

	public void setIdMessage(String idMessage) {

		this.idMessage = idMessage;
	}

	public String getUrlImgMap() {
	
		return urlImgMap;
	}

	public void setUrlImgMap(String urlImgMap) {
	
		this.urlImgMap = urlImgMap;
	}

}
