/*
 * Response holding a User plus lists of Vehicle and CreditCard. The getters return the lists as
 * parsed, so changes made through them alter this object, and setUser replaces the parsed user.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;

import java.util.ArrayList;

public class RespDatosUsuarioGarage extends RespStatus {

    @SerializedName("user")
    private User user;
    /**
     * The list is null, not empty, when the key is missing from the JSON.
     */
    @SerializedName("vehicles")
    private ArrayList<Vehicle> vehicles;
    @SerializedName("creditCards")
    private ArrayList<CreditCard> creditCards;

    public User getUser() {

        return this.user;
    }

    public void setUser(User user) {

        this.user = user;
    }

    public ArrayList<Vehicle> getVehicles() {

        return this.vehicles;
    }

    public ArrayList<CreditCard> getCreditCards() {

        return this.creditCards;
    }
}
