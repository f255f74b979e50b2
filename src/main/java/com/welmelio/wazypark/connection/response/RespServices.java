/*
 * Reply combining the inherited status with three lists: ServicePremium from "services",
 * CreditCard from "creditCards" and PageHome from "pages", each null if its key is absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.PageHome;
import com.welmelio.wazypark.model.ServicePremium;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization needs the list elements to be Serializable too; RespStatus is not, so status
 * is not written and reads back as 0.
 */
public class RespServices extends RespStatus implements Serializable {


    @SerializedName("services")
    private ArrayList<ServicePremium> services;
    @SerializedName("creditCards")
    private ArrayList<CreditCard> creditCards;
    @SerializedName("pages")
    private ArrayList<PageHome> pages;

    public ArrayList<ServicePremium> getServices() {
        return services;
    }

    public void setServices(ArrayList<ServicePremium> services) {
        this.services = services;
    }

    public ArrayList<CreditCard> getCreditCards() {
        return creditCards;
    }

    public void setCreditCards(ArrayList<CreditCard> creditCards) {
        this.creditCards = creditCards;
    }

    public ArrayList<PageHome> getPages() {
        return pages;
    }
}
