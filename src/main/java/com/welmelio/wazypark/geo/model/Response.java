package com.welmelio.wazypark.geo.model;

import android.location.Address;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Google geocoding reply (results[] with formatted_address, geometry.location and
 * address_components), turned into Addresses by buildResult().
 */
public class Response {

	@SerializedName("results")
	private List<Result> results;

	/**
	 * One Address per result: address line 0 is the formatted address, and the locality,
	 * sub-admin area and country code come from the components of those types.
	 */
	public List<Address> buildResult() {
		List<Address> retVal = new ArrayList<>();
		if (results == null) {
			return retVal;
		}
		for (Result r : results) {
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, r.formattedAddress);
			if (r.geometry != null && r.geometry.location != null) {
				a.setLatitude(r.geometry.location.lat);
				a.setLongitude(r.geometry.location.lng);
			}
			if (r.components != null) {
				for (Component c : r.components) {
					if (c.types == null) {
						continue;
					}
					if (c.types.contains("locality")) {
						a.setLocality(c.longName);
					} else if (c.types.contains("administrative_area_level_2")) {
						a.setSubAdminArea(c.longName);
					} else if (c.types.contains("country")) {
						a.setCountryCode(c.shortName);
					}
				}
			}
			retVal.add(a);
		}
		return retVal;
	}

	private static class Result {

		@SerializedName("formatted_address")
		private String formattedAddress;
		@SerializedName("geometry")
		private Geometry geometry;
		@SerializedName("address_components")
		private List<Component> components;
	}

	private static class Geometry {

		@SerializedName("location")
		private LatLng location;
	}

	private static class LatLng {

		@SerializedName("lat")
		private double lat;
		@SerializedName("lng")
		private double lng;
	}

	private static class Component {

		@SerializedName("long_name")
		private String longName;
		@SerializedName("short_name")
		private String shortName;
		@SerializedName("types")
		private List<String> types;
	}
}
