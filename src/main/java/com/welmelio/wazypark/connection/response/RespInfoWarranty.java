/*
 * Gson-decoded reply holding the inherited status and one WarrantyInfoBasic object; the accessors
 * are named getInfo and setInfo, while parsing uses the key "warrantyInfoBasic".
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.WarrantyInfoBasic;

public class RespInfoWarranty extends RespStatus {

    @SerializedName("warrantyInfoBasic")
    private WarrantyInfoBasic warrantyInfoBasic;

    public WarrantyInfoBasic getInfo() {
        return warrantyInfoBasic;
    }

    public void setInfo(WarrantyInfoBasic info) {
        this.warrantyInfoBasic = info;
    }
}
