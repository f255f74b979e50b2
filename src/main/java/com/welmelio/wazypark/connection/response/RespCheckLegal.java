/*
 * Response holding a LegalInfoBasic read from legalAssistanceInfoBasic and an int read from
 * quickLegalAssistance. setInfo lets a caller replace the parsed info object.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.LegalInfoBasic;

public class RespCheckLegal extends RespStatus {

    @SerializedName("legalAssistanceInfoBasic")
    private LegalInfoBasic legalInfoBasic;
    /**
     * This is a primitive, so a response without this key reads as 0.
     */
    @SerializedName("quickLegalAssistance")
    private int quickLegal;

    public LegalInfoBasic getInfo() {

        return this.legalInfoBasic;
    }

    @SuppressWarnings("unused")
    public void setInfo(LegalInfoBasic info) {

        this.legalInfoBasic = info;
    }

    public int getQuickLegal() {

        return this.quickLegal;
    }
}
