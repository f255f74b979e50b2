/*
 * Gathers a vehicle's details together with a year, zip, country and state, mapped to JSON by Gson
 * and passed between Android components as a Parcelable. writeToParcel writes two strings, three
 * ints and nine nested objects in a fixed order. The private constructor behind CREATOR reads them
 * back in that same order, casting each nested value. The public no-arg constructor and the
 * setters let callers build an instance one field at a time.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InsuranceInfoBasic implements Parcelable {
	@SerializedName("year") private String year;
	@SerializedName("yearsCarnetType") private YearCarnetType yearCarnetType;
	@SerializedName("zip") private String zip;
	/**
	 * An int here, whereas GloveBoxVehicle keeps its idVehicle as a String.
	 */
	@SerializedName("idVehicle") private int idVehicle;
	@SerializedName("brand") private Brand brand;
	@SerializedName("doors") private Door doors;
	@SerializedName("power") private Power power;
	@SerializedName("version") private Version version;
	@SerializedName("idCountry") private int idCountry;
	@SerializedName("idState") private int idState;
	@SerializedName("colour") private Colour colour;
	@SerializedName("plate") private Plate plate;
	@SerializedName("fuel") private Fuel fuel;
	@SerializedName("vehicleType") private VehicleType vehicleType;
	public String getYear() {
		return year;
	}
	public YearCarnetType getYearCarnetType() {
		return yearCarnetType;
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
	
	public void setYear(String year) {
		this.year = year;
	}
	
	public void setYearCarnetType(YearCarnetType yearCarnetType) {
		this.yearCarnetType = yearCarnetType;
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
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(year);
		// writeSerializable takes a Serializable, so every nested type written this way must be
		// Serializable for this to compile. The value goes through Java serialization and is read
		// back as a new object.
		dest.writeSerializable(yearCarnetType);
		dest.writeString(zip);
		dest.writeInt(idVehicle);
		dest.writeSerializable(brand);
		dest.writeSerializable(doors);
		dest.writeSerializable(power);
		dest.writeSerializable(version);
		dest.writeInt(idCountry);
		dest.writeInt(idState);
		dest.writeSerializable(colour);
		dest.writeSerializable(plate);
		dest.writeSerializable(fuel);
		dest.writeSerializable(vehicleType);
	}

	/**
	 * Lets callers create an empty instance and fill it with the setters, and Gson can use it when
	 * deserializing.
	 */
	public InsuranceInfoBasic() {}
	private InsuranceInfoBasic(Parcel in) {
		year = in.readString();
		// readSerializable returns a plain Serializable, so each cast must match the type written
		// at the same position. If writeToParcel wrote brand before yearCarnetType, this cast
		// would fail with a ClassCastException.
		yearCarnetType = (YearCarnetType) in.readSerializable();
		zip = in.readString();
		idVehicle = in.readInt();
		brand = (Brand) in.readSerializable();
		doors = (Door) in.readSerializable();
		power = (Power) in.readSerializable();
		version = (Version) in.readSerializable();
		// idCountry and idState are both ints, so swapping their reads would exchange the values
		// silently instead of failing.
		idCountry = in.readInt();
		idState = in.readInt();
		colour = (Colour) in.readSerializable();
		plate = (Plate) in.readSerializable();
		fuel = (Fuel) in.readSerializable();
		vehicleType = (VehicleType) in.readSerializable();
	}
	
	/**
	 * Android looks up this static field by name to rebuild an instance from a parcel, and
	 * newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<InsuranceInfoBasic> CREATOR = new Parcelable.Creator<InsuranceInfoBasic>() {
		public InsuranceInfoBasic createFromParcel(Parcel source) {
	    	return new InsuranceInfoBasic(source);
	    }
	    public InsuranceInfoBasic[] newArray(int size) {
	    	return new InsuranceInfoBasic[size];
	    }
	};
}
