/*
 * Carries the payload of a push message as Gson parses it, including ids for an event, alert, chat
 * and message, the message text and a map point. All fields are read-only through getters;
 * Serializable lets the object be passed whole through Java serialization.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushObject implements Serializable{

    @SerializedName("eventId")
    private String eventId;
    @SerializedName("idAlert")
    private String idAlert;
    @SerializedName("idChat")
    private String idChat;
    @SerializedName("typeMessage")
    private String typeMessage;
    @SerializedName("message")
    private String message;
    @SerializedName("date")
    private String date;
    /**
     * reserves is the one numeric field; if the key is missing it stays 0.
     */
    @SerializedName("reserves")
    private int reserves;
    @SerializedName("idMessage")
    private String idMessage;
    /**
     * Unlike the float coordinates of the map classes here, xCoord and yCoord are strings, so
     * callers parse them before use.
     */
    @SerializedName("xCoordinate")
    private String xCoord;
    @SerializedName("yCoordinate")
    private String yCoord;
    @SerializedName("urlImageMap")
    private String urlImgMap;

    public String getEventId() {
        return eventId;
    }

    public String getIdAlert() {
        return idAlert;
    }

    public String getIdChat() {
        return idChat;
    }

    public String getTypeMessage() {
        return typeMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public int getReserves() {
        return reserves;
    }

    public String getIdMessage() {
        return idMessage;
    }

    public String getxCoord() {
        return xCoord;
    }

    public String getyCoord() {
        return yCoord;
    }

    public String getUrlImgMap() {
        return urlImgMap;
    }
}
