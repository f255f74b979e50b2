/*
 * Gson-decoded reply with the inherited status and one PaymentTPV object from the JSON key
 * "payment", which a setter can replace.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.PaymentTPV;

public class RespPayment extends RespStatus {


    @SerializedName("payment")
    private PaymentTPV payment;

    public PaymentTPV getPayment() {
        return payment;
    }

    public void setPayment(PaymentTPV payment) {
        this.payment = payment;
    }
}
