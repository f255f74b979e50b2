/*
 * Level reply: RespStatus fields plus the Level object Gson reads from the "level" key.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Level;

public class RespLevel extends RespStatus {

    @SerializedName("level")
    private Level level;

    public Level getLevel() {
        return level;
    }
}
