/*
 * Describes a country from JSON with its id, name, a states flag and nested lists of formats,
 * states and provinces, and exposes the id and name through ObjetoFilter. The constructor sets
 * only the id, name and flag, so the three lists stay null until they are set or deserialized.
 * Only the state list has a setter.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Country implements ObjetoFilter {

	private static final long		serialVersionUID	= 1L;
	@SerializedName("idCountry")
	private int						idCountry;
	@SerializedName("countryName")
	private String					countryName;
	/**
	 * states is a boolean flag, while state below is the list itself: isStates reads the flag, and
	 * getState and setState work on the list.
	 */
	@SerializedName("states")
	private boolean					states;
	@SerializedName("formats")
	private ArrayList<Format>		formats;
	@SerializedName("state")
	private ArrayList<State>		state;
	@SerializedName("provinces")
	private ArrayList<Province>		provinces;

	public Country(int idCountry, String countryName, boolean states) {

		this.idCountry = idCountry;
		this.countryName = countryName;
		this.states = states;
	}

	public int getIdCountry() {

		return this.idCountry;
	}

	public void setIdCountry(int idCountry) {

		this.idCountry = idCountry;
	}

	public String getCountryName() {

		return this.countryName;
	}

	/**
	 * Declared to return a List, but it returns the same ArrayList object held here, not a copy.
	 */
	public List<Format> getFormats() {

		return this.formats;
	}

	@Override
	public String id() {

		return String.valueOf(this.idCountry);
	}

	@Override
	public String nombre() {

		return this.countryName;
	}

	@Override
	public String extra1() {

		return null;
	}

	@Override
	public String extra2() {

		return null;
	}

	public boolean isStates() {

		return this.states;
	}

	public ArrayList<State> getState() {

		return this.state;
	}

	public void setState(ArrayList<State> state) {

		this.state = state;
	}

	public ArrayList<Province> getProvinces() {

		return this.provinces;
	}

}
