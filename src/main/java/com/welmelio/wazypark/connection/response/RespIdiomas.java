/*
 * Reply without a status field; the list under the JSON key "languages" lands in field language,
 * read through getLanguages.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Language;

import java.util.ArrayList;

public class RespIdiomas {
    @SerializedName("languages")
    private ArrayList<Language> language;

    public ArrayList<Language> getLanguages() {
        return language;
    }

}
