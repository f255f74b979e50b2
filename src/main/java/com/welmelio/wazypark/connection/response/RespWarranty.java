/*
 * Gson-decoded reply with the inherited status and one WarrantyContract from the JSON key
 * "warrantyContract", replaceable through setWarranty.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.WarrantyContract;

public class RespWarranty extends RespStatus {

    @SerializedName("warrantyContract")
    private WarrantyContract warranty;

    public WarrantyContract getWarranty() {
        return warranty;
    }

    public void setWarranty(WarrantyContract warranty) {
        this.warranty = warranty;
    }
}
