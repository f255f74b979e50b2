/*
 * Sends a card id, a code and two int values as a Gson-serialized JSON body, with each field
 * written under its @SerializedName key.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyCheckCode {

    @SerializedName("idCard")
    private String idCard;

    @SerializedName("code")
    private String code;

    @SerializedName("type")
    private int type;

    @SerializedName("price")
    private int price;

    /**
     * type and price are adjacent ints, so passing them in the wrong order compiles and sends
     * swapped values.
     */
    public BodyCheckCode(String idCard, String code, int type, int price) {
        this.idCard = idCard;
        this.code = code;
        this.type = type;
        this.price = price;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
