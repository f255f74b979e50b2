/*
 * Reply with the inherited status and a single ChatMessage from the JSON key "message", returned
 * by getMessages.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.ChatMessage;

public class RespMessageSent extends RespStatus {

    @SerializedName("message")
    private ChatMessage messages;


    public ChatMessage getMessages() {
        return messages;
    }


}
