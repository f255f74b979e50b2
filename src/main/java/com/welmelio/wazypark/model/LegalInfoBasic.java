/*
 * Carries a holder's vehicle id, country id, plate, name, surname, gender, zip and nif, filled
 * from JSON by the annotated keys and rebuilt from a Parcel. writeToParcel and the private Parcel
 * constructor are a matched pair: each field is read back in the order it was written. Adding or
 * reordering a field therefore means changing both together, or every later value is read into the
 * wrong field.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holder data for legal assistance; Parcelable, as it travels as the "legalInfo" extra. Plate and
 * Gender are written with writeSerializable.
 */
public class LegalInfoBasic implements Parcelable {

	@SerializedName("idVehicle")
	private int idVehicle;
	@SerializedName("idCountry")
	private int idCountry;
	@SerializedName("plate")
	private Plate plate;
	@SerializedName("name")
	private String name;
	@SerializedName("surname")
	private String surname;
	@SerializedName("gender")
	private Gender gender;
	@SerializedName("zip")
	private String zip;
	@SerializedName("nif")
	private String nif;

	public int getIdVehicle() {
		return idVehicle;
	}

	public int getIdCountry() {
		return idCountry;
	}

	public Plate getPlate() {
		return plate;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public Gender getGender() {
		return gender;
	}

	public String getZip() {
		return zip;
	}

	public String getNif() {
		return nif;
	}

	@Override
	public int describeContents() {
		// 0 means none of the written values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idVehicle);
		dest.writeInt(idCountry);
		// A null plate or gender is written as a null marker and reads back as null.
		dest.writeSerializable(plate);
		dest.writeString(name);
		dest.writeString(surname);
		dest.writeSerializable(gender);
		dest.writeString(zip);
		dest.writeString(nif);
	}

	/**
	 * Parcel uses createFromParcel to rebuild one instance and newArray for arrays, whose slots
	 * start null.
	 */
	public static final Parcelable.Creator<LegalInfoBasic> CREATOR = new Parcelable.Creator<LegalInfoBasic>() {
		public LegalInfoBasic createFromParcel(Parcel source) {
			return new LegalInfoBasic(source);
		}

		public LegalInfoBasic[] newArray(int size) {
			return new LegalInfoBasic[size];
		}
	};

	/**
	 * The casts to Plate and Gender throw ClassCastException if the parcel holds other types at
	 * those positions.
	 */
	private LegalInfoBasic(Parcel in) {
		idVehicle = in.readInt();
		idCountry = in.readInt();
		plate = (Plate) in.readSerializable();
		name = in.readString();
		surname = in.readString();
		gender = (Gender) in.readSerializable();
		zip = in.readString();
		nif = in.readString();
	}
}
