/*
 * Gson-decoded reply with the inherited status and the OfferListDetail list under the JSON key
 * "offers", null if absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.OfferListDetail;

import java.util.ArrayList;

public class RespListadoOportunista extends RespStatus {

    @SerializedName("offers")
    private ArrayList<OfferListDetail> offers;


    public ArrayList<OfferListDetail> getOffers() {
        return offers;
    }


}
