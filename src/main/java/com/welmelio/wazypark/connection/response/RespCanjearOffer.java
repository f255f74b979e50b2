/*
 * Response holding an OfferDetail and a UserPoint on top of RespStatus. The field offer is filled
 * from the key offerDetail, so the annotation, not the field name, must match the JSON.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.OfferDetail;
import com.welmelio.wazypark.model.UserPoint;

public class RespCanjearOffer extends RespStatus {

    @SerializedName("offerDetail")
    private OfferDetail offer;
    @SerializedName("userPoint")
    private UserPoint userPoint;

    public OfferDetail getOffer() {

        return this.offer;
    }

    public UserPoint getUserPoint() {

        return this.userPoint;
    }
}
