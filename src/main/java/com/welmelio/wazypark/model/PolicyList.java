/*
 * Groups insurance policy offers into four Policy lists, each filled by Gson from its own JSON
 * key, together with two summary price strings. Getters return the stored lists, so changes made
 * by a caller are seen by every holder of this object.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyList implements Serializable {

    @SerializedName("thirdPrice")
    private String thirdPrice;
    @SerializedName("allRiskPrice")
    private String allRiskPrice;
    /**
     * Any list whose key is missing from the JSON stays null rather than empty, so callers must
     * check before iterating.
     */
    @SerializedName("thirdPolicies")
    private ArrayList<Policy> thirdList;
    @SerializedName("expandedThirdPolicies")
    private ArrayList<Policy> expandedThirdList;
    @SerializedName("allRiskPolicies")
    private ArrayList<Policy> allRiskList;
    @SerializedName("allRiskFranchisePolicies")
    private ArrayList<Policy> allRiskFranchiseList;

    public String getThirdPrice() {
        return thirdPrice;
    }

    public String getAllRiskPrice() {
        return allRiskPrice;
    }

    public ArrayList<Policy> getThirdList() {
        return thirdList;
    }

    public ArrayList<Policy> getExpandedThirdList() {
        return expandedThirdList;
    }

    public ArrayList<Policy> getAllRiskList() {
        return allRiskList;
    }

    public ArrayList<Policy> getAllRiskFranchiseList() {
        return allRiskFranchiseList;
    }
}
