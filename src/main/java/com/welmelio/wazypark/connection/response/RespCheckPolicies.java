/*
 * Response with an InsuranceInfoBasic and an int from quickPolicies. getInfo and setInfo work on
 * the info object the same way as in RespCheckLegal.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.InsuranceInfoBasic;

public class RespCheckPolicies extends RespStatus {

    /**
     * The field and getter name differ from the JSON key. Gson matches only the annotation string,
     * so that string alone must follow the server.
     */
    @SerializedName("quickPolicies")
    private int quicPolicies;
    @SerializedName("insuranceInfoBasic")
    private InsuranceInfoBasic insuranceInfoBasic;

    public InsuranceInfoBasic getInfo() {

        return this.insuranceInfoBasic;
    }

    @SuppressWarnings("unused")
    public void setInfo(InsuranceInfoBasic info) {

        this.insuranceInfoBasic = info;
    }

    public int getQuicPolicies() {

        return this.quicPolicies;
    }
}
