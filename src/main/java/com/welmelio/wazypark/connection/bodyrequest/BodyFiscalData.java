/*
 * Collects a business name, address, email and related ids for a Gson-serialized JSON body. The
 * only constructor is empty, so every field starts null and must be set through its setter.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyFiscalData {

    @SerializedName("cif")
    private String cif;

    @SerializedName("email")
    private String email;

    @SerializedName("businessName")
    private String businessName;

    @SerializedName("address")
    private String address;

    @SerializedName("idProvince")
    private String idProvince;

    @SerializedName("idLocation")
    private String idLocation;

    @SerializedName("postCode")
    private String postCode;

    /**
     * Under Gson's default settings, a field whose setter was never called stays null and is
     * omitted from the JSON, so the request carries only the values explicitly set.
     */
    public BodyFiscalData() {
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdProvince(String idProvince) {
        this.idProvince = idProvince;
    }

    public void setIdLocation(String idLocation) {
        this.idLocation = idLocation;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
