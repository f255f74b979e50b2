/*
 * Gson-decoded reply with the inherited status and one WarrantyInfoForm object.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.WarrantyInfoForm;

public class RespInfoWarrantyForm extends RespStatus {

    /**
     * Despite the field name warrantyInfoBasic, this holds a WarrantyInfoForm read from the key
     * "warrantyInfoForm".
     */
    @SerializedName("warrantyInfoForm")
    private WarrantyInfoForm warrantyInfoBasic;

    public WarrantyInfoForm getInfo() {
        return warrantyInfoBasic;
    }

    public void setInfo(WarrantyInfoForm info) {
        this.warrantyInfoBasic = info;
    }
}
