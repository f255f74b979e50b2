/*
 * Standalone reply without a status field, holding two version strings and six ints whose keys
 * come in plain and IT variants, plus ES and IT tutorial keys; absent ints read as 0.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;

public class RespVersion {

    @SerializedName("version")
    private String version;

    /**
     * Field first holds "registerFirst"; getFirst and getFirstIT read the plain and IT variants.
     */
    @SerializedName("registerFirst")
    private int first;

    @SerializedName("lastVersion")
    private String lastVersion;

    @SerializedName("registerFirstIT")
    private int firstIT;

    @SerializedName("tutorialES")
    private int tutorialEs;

    @SerializedName("tutorialIT")
    private int tutorialIt;

    @SerializedName("home")
    private int home;

    @SerializedName("homeIT")
    private int homeIt;


    public String getVersion() {
        return version;
    }

    /**
     * version is the only field with a setter; the rest are set only by parsing.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public int getFirst() {
        return first;
    }
    public String getLastVersion() {
        return lastVersion;
    }

    public int getFirstIT() {
        return firstIT;
    }

    public int getTutorialEs() {
        return tutorialEs;
    }

    public int getTutorialIt() {
        return tutorialIt;
    }

    public int getHome() {
        return home;
    }

    public int getHomeIt() {
        return homeIt;
    }
}
