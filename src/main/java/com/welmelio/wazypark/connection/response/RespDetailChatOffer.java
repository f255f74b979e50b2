/*
 * Response for a chat view holding a list of ChatMessage, a SitePremiumSearch, an int connection
 * status, a last-connection string and an alias. It has the same shape as RespDetailChatRequest,
 * except that the site is a SitePremiumSearch.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.ChatMessage;
import com.welmelio.wazypark.model.SitePremiumSearch;

import java.util.ArrayList;

public class RespDetailChatOffer extends RespStatus {

    @SerializedName("messages")
    private ArrayList<ChatMessage> messages;
    @SerializedName("sitePremiumSearch")
    private SitePremiumSearch site;
    /**
     * Read from statusConnection and 0 when absent; lastConn comes from lastConnection as raw
     * text.
     */
    @SerializedName("statusConnection")
    private int statusConn;
    @SerializedName("lastConnection")
    private String lastConn;
    @SerializedName("alias")
    private String alias;

    public ArrayList<ChatMessage> getMessages() {

        return this.messages;
    }

    public SitePremiumSearch getSite() {

        return this.site;
    }

    public int getStatusConn() {

        return this.statusConn;
    }

    public String getLastConn() {

        return this.lastConn;
    }

    public String getAlias() {

        return this.alias;
    }
}
