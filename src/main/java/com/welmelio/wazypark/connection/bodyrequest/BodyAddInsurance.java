/*
 * Carries insurance data for one vehicle as a JSON body that Gson serializes. Every field is an
 * int written under its @SerializedName key, so each one always appears as a number.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyAddInsurance {

    @SerializedName("idVehicle")
    private int idVehicle;

    @SerializedName("idInsurance")
    private int idInsurance;

    @SerializedName("idDateExpiry")
    private int idDateExpiry;

    @SerializedName("idPrice")
    private int idPrice;

    @SerializedName("idType")
    private int idType;

    @SerializedName("idTypeUse")
    private int idTypeUse;

    /**
     * The Java name annualKilometes maps to the JSON key annualKilometers, so renaming the field
     * leaves the wire format unchanged as long as the annotation stays.
     */
    @SerializedName("annualKilometers")
    private int annualKilometes;

    /**
     * franchise is not a constructor parameter, so it is sent as 0 unless setFranchise is called
     * before serialization.
     */
    @SerializedName("franchise")
    private int franchise;

    public BodyAddInsurance(int idVehicle, int idInsurance, int idDateExpiry, int idPrice, int idType, int idTypeUse, int annualKilometes) {
        this.idVehicle = idVehicle;
        this.idInsurance = idInsurance;
        this.idDateExpiry = idDateExpiry;
        this.idPrice = idPrice;
        this.idType = idType;
        this.idTypeUse = idTypeUse;
        this.annualKilometes = annualKilometes;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setIdInsurance(int idInsurance) {
        this.idInsurance = idInsurance;
    }

    public void setIdDateExpiry(int idDateExpiry) {
        this.idDateExpiry = idDateExpiry;
    }

    public void setIdPrice(int idPrice) {
        this.idPrice = idPrice;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public void setFranchise(int franchise) {
        this.franchise = franchise;
    }

    public void setIdTypeUse(int idTypeUse) {
        this.idTypeUse = idTypeUse;
    }

    public void setAnnualKilometes(int annualKilometes) {
        this.annualKilometes = annualKilometes;
    }
}
