/*
 * Gson-decoded reply with the inherited status and the ITV list under the JSON key "itvs", null if
 * absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.ITV;

import java.util.ArrayList;

public class RespITVComparator extends RespStatus{
    @SerializedName("itvs")
    private ArrayList<ITV> itvs;

    public ArrayList<ITV> getItvs() {
        return itvs;
    }
}
