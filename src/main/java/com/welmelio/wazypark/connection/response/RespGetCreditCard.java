/*
 * Response that adds a CreditCard list from the creditCards key to RespStatus; the getter returns
 * that same list, not a copy.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.CreditCard;

import java.util.ArrayList;

public class RespGetCreditCard extends RespStatus {

    @SerializedName("creditCards")
    private ArrayList<CreditCard> creditCards;

    public ArrayList<CreditCard> getCreditCards() {

        return this.creditCards;
    }
}
