/*
 * Holds a payment discount summary read from JSON by Gson, each field filled from the key named in
 * its SerializedName annotation; with only getters, values come solely from deserialization.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayDiscount implements Serializable {

    @SerializedName("statusText")
    private String statusText;
    @SerializedName("discount")
    private String discount;
    @SerializedName("discountText")
    private String discountText;
    @SerializedName("totalText")
    private String totalText;

    public String getStatusText() {
        return statusText;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountText() {
        return discountText;
    }

    public String getTotalText() {
        return totalText;
    }
}
