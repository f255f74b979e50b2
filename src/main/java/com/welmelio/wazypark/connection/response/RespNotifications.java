/*
 * Reply without a status field, holding only the Notificacion list under the JSON key
 * "notifications", null when absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Notificacion;

import java.util.ArrayList;

public class RespNotifications{
    @SerializedName("notifications")
    private ArrayList<Notificacion> notifications;

    public ArrayList<Notificacion> getNotifications() {
        return notifications;
    }
}
