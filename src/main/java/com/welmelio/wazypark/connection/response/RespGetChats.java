/*
 * Response with two Chat lists and an int updates. getMyChats returns the list from chatsSales and
 * getOtherChats the list from chatsReservations, so the getter names do not match the keys.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Chat;

import java.util.ArrayList;

public class RespGetChats extends RespStatus {

    @SerializedName("updates")
    private int updates;
    @SerializedName("chatsSales")
    private ArrayList<Chat> chatsM;
    @SerializedName("chatsReservations")
    private ArrayList<Chat> chatsO;

    public ArrayList<Chat> getMyChats() {

        return this.chatsM;
    }

    public ArrayList<Chat> getOtherChats() {

        return this.chatsO;
    }

    public int getUpdates() {

        return this.updates;
    }
}
