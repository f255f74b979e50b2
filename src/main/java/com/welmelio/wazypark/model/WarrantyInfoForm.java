/*
 * Four contact strings, read by Gson or rebuilt from a Parcel, with getters only.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Contact data of the warranty form; Parcelable, as it travels as the "infoWarranty" extra.
 */
public class WarrantyInfoForm implements Parcelable {

	@SerializedName("name")
	private String name;
	@SerializedName("email")
	private String email;
	@SerializedName("phone")
	private String phone;
	@SerializedName("zip")
	private String zip;

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getZip() {
		return zip;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes name, email, phone and zip in that order; the Parcel constructor reads them back in
	 * the same order, so adding a field means changing both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(zip);
	}

	/**
	 * Android rebuilds single instances and arrays through this field, which must be public static
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator<WarrantyInfoForm> CREATOR = new Parcelable.Creator<WarrantyInfoForm>() {
		public WarrantyInfoForm createFromParcel(Parcel source) {
			return new WarrantyInfoForm(source);
		}

		public WarrantyInfoForm[] newArray(int size) {
			return new WarrantyInfoForm[size];
		}
	};

	/**
	 * Private, so outside this class new instances come only from CREATOR or from reflection such
	 * as Gson.
	 */
	private WarrantyInfoForm(Parcel in) {
		name = in.readString();
		email = in.readString();
		phone = in.readString();
		zip = in.readString();
	}
}
