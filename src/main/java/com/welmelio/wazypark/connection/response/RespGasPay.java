/*
 * Response holding a PetrolStationPayment plus lists of CreditCard and GloveBoxVehicle, read from
 * petrolStation, creditCards and vehicles. The field names station and cards differ from those
 * keys, and the annotations link them.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.GloveBoxVehicle;
import com.welmelio.wazypark.model.PetrolStationPayment;

import java.util.ArrayList;

public class RespGasPay extends RespStatus {

    @SerializedName("petrolStation")
    private PetrolStationPayment station;
    @SerializedName("creditCards")
    private ArrayList<CreditCard> cards;
    @SerializedName("vehicles")
    private ArrayList<GloveBoxVehicle> vehicles;

    public PetrolStationPayment getStation() {

        return this.station;
    }

    public ArrayList<CreditCard> getCards() {

        return this.cards;
    }

    public ArrayList<GloveBoxVehicle> getVehicles() {

        return this.vehicles;
    }
}
