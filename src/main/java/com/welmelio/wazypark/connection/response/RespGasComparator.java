/*
 * Response with a PetrolStationSite list from petrolStations, the same list as RespGasList, plus a
 * dateUpdate string kept as raw text with no parsing.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.PetrolStationSite;

import java.util.ArrayList;

public class RespGasComparator extends RespStatus {

    @SerializedName("dateUpdate")
    private String dateUpdate;
    @SerializedName("petrolStations")
    private ArrayList<PetrolStationSite> stations;

    public ArrayList<PetrolStationSite> getStations() {

        return this.stations;
    }

    public String getDateUpdate() {

        return this.dateUpdate;
    }
}
