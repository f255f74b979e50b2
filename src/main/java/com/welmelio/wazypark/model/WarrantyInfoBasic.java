/*
 * Gathers the personal and vehicle details for a warranty request, filled either through setters
 * or by Gson, and passed between Android components as a Parcelable. writeToParcel writes strings
 * and ints directly, and nested objects such as Brand or Plate through Java serialization. The
 * private Parcel constructor used by CREATOR reads them back in the same sequence. Adding a field
 * means adding it to both methods at the same position.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WarrantyInfoBasic implements Parcelable {

	@SerializedName("name")
	private String name;
	@SerializedName("surname")
	private String surname;
	@SerializedName("zip")
	private String zip;
	@SerializedName("nif")
	private String nif;
	/**
	 * idVehicle, idCountry and idState are plain ints, so they stay 0 when the JSON omits them.
	 */
	@SerializedName("idVehicle")
	private int idVehicle;
	@SerializedName("brand")
	private Brand brand;
	@SerializedName("doors")
	private Door doors;
	@SerializedName("power")
	private Power power;
	@SerializedName("version")
	private Version version;
	@SerializedName("idCountry")
	private int idCountry;
	@SerializedName("idState")
	private int idState;
	@SerializedName("colour")
	private Colour colour;
	@SerializedName("plate")
	private Plate plate;
	@SerializedName("fuel")
	private Fuel fuel;
	@SerializedName("vehicleType")
	private VehicleType vehicleType;
	@SerializedName("kilometerActual")
	private KilometerActual kmsActual;

	/**
	 * No-argument constructor used when building the object by hand or through Gson, and it leaves
	 * every field null or 0.
	 */
	public WarrantyInfoBasic() {
		super();
	}

	public String getZip() {
		return zip;
	}

	public int getIdVehicle() {
		return idVehicle;
	}

	public Brand getBrand() {
		return brand;
	}

	public Door getDoors() {
		return doors;
	}

	public Power getPower() {
		return power;
	}

	public Version getVersion() {
		return version;
	}

	public int getIdCountry() {
		return idCountry;
	}

	public int getIdState() {
		return idState;
	}

	public Colour getColour() {
		return colour;
	}

	public Plate getPlate() {
		return plate;
	}

	public Fuel getFuel() {
		return fuel;
	}

	public VehicleType getVehicleType() {
		return vehicleType;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
	public void setIdVehicle(int idVehicle) {
		this.idVehicle = idVehicle;
	}
	public void setBrand(Brand brand) {
		this.brand = brand;
	}
	public void setDoors(Door doors) {
		this.doors = doors;
	}
	public void setPower(Power power) {
		this.power = power;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	public void setIdCountry(int idCountry) {
		this.idCountry = idCountry;
	}
	public void setIdState(int idState) {
		this.idState = idState;
	}
	public void setColour(Colour colour) {
		this.colour = colour;
	}
	public void setPlate(Plate plate) {
		this.plate = plate;
	}
	public void setFuel(Fuel fuel) {
		this.fuel = fuel;
	}
	public void setVehicleType(VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public KilometerActual getKmsActual() {
		return kmsActual;
	}

	public void setKmsActual(KilometerActual kmsActual) {
		this.kmsActual = kmsActual;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(surname);
		dest.writeString(zip);
		dest.writeString(nif);
		dest.writeInt(idVehicle);
		// writeSerializable takes a Serializable, so each nested type must implement it. Anything
		// those objects reference must also be serializable or writing fails at runtime, and a
		// null object round-trips as null.
		dest.writeSerializable(brand);
		dest.writeSerializable(doors);
		dest.writeSerializable(power);
		dest.writeSerializable(version);
		// The two ints sit between the version object and the colour object, so the constructor
		// must read them at that same point.
		dest.writeInt(idCountry);
		dest.writeInt(idState);
		dest.writeSerializable(colour);
		dest.writeSerializable(plate);
		dest.writeSerializable(fuel);
		dest.writeSerializable(vehicleType);
		dest.writeSerializable(kmsActual);
	}

	public static final Parcelable.Creator<WarrantyInfoBasic> CREATOR = new Parcelable.Creator<WarrantyInfoBasic>() {
		public WarrantyInfoBasic createFromParcel(Parcel source) {
			return new WarrantyInfoBasic(source);
		}

		public WarrantyInfoBasic[] newArray(int size) {
			return new WarrantyInfoBasic[size];
		}
	};

	/**
	 * Each readSerializable result is cast to the field's type. If the read order drifted from the
	 * write order, a cast would throw ClassCastException or string and int fields would silently
	 * swap.
	 */
	private WarrantyInfoBasic(Parcel in) {
		name = in.readString();
		surname = in.readString();
		zip = in.readString();
		nif = in.readString();
		idVehicle = in.readInt();
		brand = (Brand)in.readSerializable();
		doors = (Door)in.readSerializable();
		power = (Power)in.readSerializable();
		version = (Version)in.readSerializable();
		idCountry = in.readInt();
		idState = in.readInt();
		colour = (Colour)in.readSerializable();
		plate = (Plate)in.readSerializable();
		fuel = (Fuel)in.readSerializable();
		vehicleType = (VehicleType)in.readSerializable();
		kmsActual = (KilometerActual)in.readSerializable();
	}
}
