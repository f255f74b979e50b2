/*
 * Gson-decoded reply with the inherited status and one PetrolStation object from the JSON key
 * "petrolStation", null if absent.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.PetrolStation;

public class RespInfoGas extends RespStatus {
    @SerializedName("petrolStation")
    private PetrolStation petrolStation;

    public PetrolStation getPetrolStation() {
        return petrolStation;
    }
}
