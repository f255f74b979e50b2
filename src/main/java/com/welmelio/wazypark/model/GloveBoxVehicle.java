/*
 * Holds one saved vehicle as Gson maps it from JSON, and each annotation names the JSON key that a
 * field is read from and written to. Nested values such as brand, plate and fuel are objects of
 * their own. Country, state, default and active are plain ints that stay 0 when their key is
 * absent. Through ObjetoFilter the vehicle offers idVehicle as its id and name as its display
 * name.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GloveBoxVehicle implements Serializable, ObjetoFilter {
	/**
	 * A fixed UID keeps Java deserialization of stored instances working after fields change,
	 * because the computed default UID would otherwise change with them.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("idVehicle") private String idVehicle;
	@SerializedName("brand") private Brand brand;
	@SerializedName("colour") private Colour colour;
	@SerializedName("plate") private Plate plate;
	@SerializedName("doors") private Door doors;
	@SerializedName("power") private Power power;
	@SerializedName("fuel") private Fuel fuel;
	/**
	 * The Java field name differs from its JSON key "kilometerActual", and only this annotation
	 * ties the two together.
	 */
	@SerializedName("kilometerActual") private KilometerActual km;
	@SerializedName("name") private String name;
	@SerializedName("vehicleType") private VehicleType vehicleType;
	@SerializedName("version") private Version version;
	@SerializedName("idCountry") private int idCountry;
	@SerializedName("idState") private int idState;
	/**
	 * No setter is declared for this field or for vehicleType, so outside this class their values
	 * come only from deserialization.
	 */
	@SerializedName("myDefault") private int myDefault;
	@SerializedName("active") private int active;
	public String getIdVehicle() {
		return idVehicle;
	}
	public void setIdVehicle(String idVehicle) {
		this.idVehicle = idVehicle;
	}
	public Brand getBrand() {
		return brand;
	}
	public void setBrand(Brand brand) {
		this.brand = brand;
	}
	public Colour getColour() {
		return colour;
	}
	public void setColour(Colour colour) {
		this.colour = colour;
	}
	public Plate getPlate() {
		return plate;
	}
	public void setPlate(Plate plate) {
		this.plate = plate;
	}
	public Fuel getFuel() {
		return fuel;
	}
	public void setFuel(Fuel fuel) {
		this.fuel = fuel;
	}
	public KilometerActual getKm() {
		return km;
	}
	public void setKm(KilometerActual km) {
		this.km = km;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public VehicleType getVehicleType() {
		return vehicleType;
	}
	public int getIdCountry() {
		return idCountry;
	}
	public void setIdCountry(int idCountry) {
		this.idCountry = idCountry;
	}
	public int getIdState() {
		return idState;
	}
	public void setIdState(int idState) {
		this.idState = idState;
	}
	@Override
	public String id() {
		return idVehicle;
	}
	@Override
	public String nombre() {
		return name;
	}
	/**
	 * Both extra slots return null, so ObjetoFilter callers get no secondary text for a vehicle.
	 */
	@Override
	public String extra1() {
		return null;
	}
	@Override
	public String extra2() {
		return null;
	}
	public int getMyDefault() {
		return myDefault;
	}
	public Door getDoors() {
		return doors;
	}
	public void setDoors(Door doors) {
		this.doors = doors;
	}
	public Power getPower() {
		return power;
	}
	public void setPower(Power power) {
		this.power = power;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	public Version getVersion() {
		return version;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
}
