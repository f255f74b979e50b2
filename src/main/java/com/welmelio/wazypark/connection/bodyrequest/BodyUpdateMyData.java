/*
 * Request body for personal data, with no coordinates. The only constructor takes all eight values
 * and passes each through its setter, so the object is complete once built. The setters can later
 * overwrite single fields.
 */
package com.welmelio.wazypark.connection.bodyrequest;

import com.google.gson.annotations.SerializedName;

public class BodyUpdateMyData {

    @SerializedName("name")
    private String name;
    @SerializedName("surname")
    private String surname;
    @SerializedName("idGender")
    private String idGender;
    @SerializedName("nif")
    private String nif;
    @SerializedName("zip")
    private String zip;
    /**
     * year is a String while yearsCarnet is an int, so one is written as a JSON string and the
     * other as a JSON number.
     */
    @SerializedName("year")
    private String year;
    @SerializedName("yearsCarnet")
    private int yearsCarnet;
    @SerializedName("idPointsCarnet")
    private int idPointsCarnet;

    /**
     * The parameters come in runs of the same type: six Strings, then two ints. The compiler
     * cannot catch swapped name and surname, or swapped yearsCarnet and idPointsCarnet, so keep
     * the declared argument order.
     */
    public BodyUpdateMyData(String name, String surname, String idGender, String nif, String zip, String year, int yearsCarnet, int idPointsCarnet) {

        setName(name);
        setSurname(surname);
        setIdGender(idGender);
        setNif(nif);
        setZip(zip);
        setYear(year);
        setYearsCarnet(yearsCarnet);
        setIdPointsCarnet(idPointsCarnet);
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setSurname(String surname) {

        this.surname = surname;
    }

    public void setIdGender(String idGender) {

        this.idGender = idGender;
    }

    public void setNif(String nif) {

        this.nif = nif;
    }

    public void setZip(String zip) {

        this.zip = zip;
    }

    public void setYear(String year) {

        this.year = year;
    }

    public void setYearsCarnet(int yearsCarnet) {

        this.yearsCarnet = yearsCarnet;
    }

    public void setIdPointsCarnet(int idPointsCarnet) {

        this.idPointsCarnet = idPointsCarnet;
    }
}
