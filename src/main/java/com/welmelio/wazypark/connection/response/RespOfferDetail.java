/*
 * Gson-decoded reply with the inherited status, one OfferInfoCompany from "offerInfoCompany" and
 * an OfferDetail list from "offers"; each is null when its key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.OfferDetail;
import com.welmelio.wazypark.model.OfferInfoCompany;

import java.util.ArrayList;

public class RespOfferDetail extends RespStatus {


    @SerializedName("offerInfoCompany")
    private OfferInfoCompany infoCompany;
    @SerializedName("offers")
    private ArrayList<OfferDetail> offers;

    public OfferInfoCompany getInfoCompany() {
        return infoCompany;
    }

    public ArrayList<OfferDetail> getOffers() {
        return offers;
    }
}
