/*
 * Response that adds a list of New items from the news key to RespStatus, returned without
 * copying.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.New;

import java.util.ArrayList;

public class RespGetNews extends RespStatus {

    @SerializedName("news")
    private ArrayList<New> news;

    public ArrayList<New> getNews() {

        return this.news;
    }
}
