/*
 * Serializable holder for a Format list from the key formatsCountries, without RespStatus. Java
 * serialization of it also needs every Format in the list to be Serializable.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Format;

import java.io.Serializable;
import java.util.ArrayList;

public class RespFormatoPais implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("formatsCountries")
    private ArrayList<Format> formats;

    public ArrayList<Format> getFormats() {

        return this.formats;
    }
}
