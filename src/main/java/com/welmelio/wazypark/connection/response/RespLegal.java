/*
 * Gson-decoded reply with the inherited status and one LegalAssist object read from the JSON key
 * "legalAssistancePolicy", replaceable through setLegal.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.LegalAssist;

public class RespLegal extends RespStatus {


    @SerializedName("legalAssistancePolicy")
    private LegalAssist legal;

    public LegalAssist getLegal() {
        return legal;
    }

    public void setLegal(LegalAssist legal) {
        this.legal = legal;
    }
}
