/*
 * Holds a company's contact and profile data for an offer, read from JSON with its coordinates
 * kept as strings. It is Parcelable, so it can pass between Android components, and writeToParcel
 * and the private constructor used by CREATOR must handle the nine string fields in the same
 * order.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OfferInfoCompany implements Parcelable {
	@SerializedName("address") private String address;
	/**
	 * The JSON keys are xCoordinate and yCoordinate, and their values are stored as text rather
	 * than numbers, unlike the floats in OfferListDetail.
	 */
	@SerializedName("xCoordinate") private String xCoord;
	@SerializedName("yCoordinate") private String yCoord;
	@SerializedName("photoLogo") private String photoLogo;
	@SerializedName("photoProfile1") private String photoProfile1;
	@SerializedName("photoProfile2") private String photoProfile2;
	@SerializedName("description") private String description;
	@SerializedName("web") private String web;
	@SerializedName("phone") private String phone;
	public String getAddress() {
		return address;
	}
	public String getxCoord() {
		return xCoord;
	}
	public String getyCoord() {
		return yCoord;
	}
	public String getPhotoLogo() {
		return photoLogo;
	}
	public String getPhotoProfile1() {
		return photoProfile1;
	}
	public String getPhotoProfile2() {
		return photoProfile2;
	}
	public String getDescription() {
		return description;
	}
	public String getWeb() {
		return web;
	}
	public String getPhone() {
		return phone;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every field is a string, and writeString accepts null, which readString returns as null,
		// so absent values survive the round trip.
		dest.writeString(address);
		dest.writeString(xCoord);
		dest.writeString(yCoord);
		dest.writeString(photoLogo);
		dest.writeString(photoProfile1);
		dest.writeString(photoProfile2);
		dest.writeString(description);
		dest.writeString(web);
		dest.writeString(phone);
	}
	
	private OfferInfoCompany(Parcel in) {
		address = in.readString();
		xCoord = in.readString();
		yCoord = in.readString();
		photoLogo = in.readString();
		photoProfile1 = in.readString();
		photoProfile2 = in.readString();
		description = in.readString();
		web = in.readString();
		phone = in.readString();
	}
	
	/**
	 * Android looks up this field by name to recreate instances from a parcel.
	 */
	public static final Parcelable.Creator<OfferInfoCompany> CREATOR = new Parcelable.Creator<OfferInfoCompany>() {
		public OfferInfoCompany createFromParcel(Parcel source) {
	    	return new OfferInfoCompany(source);
	    }
	    public OfferInfoCompany[] newArray(int size) {
	    	return new OfferInfoCompany[size];
	    }
	};
}
