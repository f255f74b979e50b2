/*
 * Holds one offer as shown in a list: an id, float coordinates, title, company, image data, and
 * the distance given both in meters and in kilometres as strings. It is Parcelable, writing two
 * floats after the id and strings for the rest, and the private constructor behind CREATOR must
 * read them in that same order. The coordinates and title also have setters.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OfferListDetail implements Parcelable {
	@SerializedName("idOffer") private String idOffer;
	/**
	 * Gson reads the JSON numbers into floats, and a missing key leaves 0.0.
	 */
	@SerializedName("xCoordinate") private float xCoord;
	@SerializedName("yCoordinate") private float yCoord;
	@SerializedName("title") private String title;
	@SerializedName("company") private String company;
	@SerializedName("photo") private String photo;
	@SerializedName("iconPhoto") private String iconPhoto;
	@SerializedName("textIconPhoto") private String textIconPhoto;
	/**
	 * Both distances arrive already formatted as text, so nothing here converts one into the
	 * other.
	 */
	@SerializedName("distanceMeters") private String distanceM;
	@SerializedName("distanceKm") private String distanceKm;
	public String getIdOffer() {
		return idOffer;
	}
	public float getxCoord() {
		return xCoord;
	}
	public void setxCoord(float xCoord) {
		this.xCoord = xCoord;
	}
	public float getyCoord() {
		return yCoord;
	}
	public void setyCoord(float yCoord) {
		this.yCoord = yCoord;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCompany() {
		return company;
	}
	public String getPhoto() {
		return photo;
	}
	public String getIconPhoto() {
		return iconPhoto;
	}
	public String getTextIconPhoto() {
		return textIconPhoto;
	}
	public String getDistanceM() {
		return distanceM;
	}
	public String getDistanceKm() {
		return distanceKm;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idOffer);
		dest.writeFloat(xCoord);
		dest.writeFloat(yCoord);
		dest.writeString(title);
		dest.writeString(company);
		dest.writeString(photo);
		dest.writeString(iconPhoto);
		dest.writeString(textIconPhoto);
		dest.writeString(distanceM);
		dest.writeString(distanceKm);
	}
	
	/**
	 * Reads fields in write order: a string, two floats, then seven strings. Reading yCoord before
	 * xCoord, for example, would swap the point.
	 */
	private OfferListDetail(Parcel in) {
		idOffer = in.readString();
		xCoord = in.readFloat();
		yCoord = in.readFloat();
		title = in.readString();
		company = in.readString();
		photo = in.readString();
		iconPhoto = in.readString();
		textIconPhoto = in.readString();
		distanceM = in.readString();
		distanceKm = in.readString();
	}
	
	/**
	 * Android needs this static field to rebuild offers from a parcel.
	 */
	public static final Parcelable.Creator<OfferListDetail> CREATOR = new Parcelable.Creator<OfferListDetail>() {
		public OfferListDetail createFromParcel(Parcel source) {
	    	return new OfferListDetail(source);
	    }
	    public OfferListDetail[] newArray(int size) {
	    	return new OfferListDetail[size];
	    }
	};
}
