// Replacement for the maker's Dictionary model: a locale's copies (key -> text) and their version, read and written with Gson.
package com.framework.library.language.model;

import java.io.Serializable;
import java.util.Map;

public class Dictionary implements Serializable {

    private String locale;
    private int version;
    private Map<String, String> copys;

    public String getLocale() {
        return locale;
    }

    public int getVersion() {
        return version;
    }

    public Map<String, String> getCopys() {
        return copys;
    }
}
