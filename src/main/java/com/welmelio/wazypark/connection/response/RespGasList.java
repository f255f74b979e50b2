/*
 * Response that adds a PetrolStationSite list from the petrolStations key to RespStatus. The list
 * is returned as parsed and is null when the key is missing.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.PetrolStationSite;

import java.util.ArrayList;

public class RespGasList extends RespStatus {

    @SerializedName("petrolStations")
    private ArrayList<PetrolStationSite> stations;

    public ArrayList<PetrolStationSite> getStations() {

        return this.stations;
    }
}
