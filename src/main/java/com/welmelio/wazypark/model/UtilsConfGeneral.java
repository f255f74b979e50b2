/*
 * Collects the general configuration lookup lists, one ArrayList per catalogue, which Gson fills
 * from a single JSON object. Each field is bound to a JSON key that often differs from its Java
 * name. A key missing from the JSON leaves its list null, so callers should check before
 * iterating. The getters return the stored lists themselves, so changes a caller makes to them are
 * seen by every other holder of this object.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UtilsConfGeneral implements Serializable {
	/**
	 * Fixed at 1 so Java serialization does not compute its own version value for this class.
	 * Serializing succeeds only when every list element type is itself Serializable.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("listAlertType")
	private ArrayList<AlertType> alertTypes;
	@SerializedName("countries")
	private ArrayList<Country> countries;
	/**
	 * Bound to the JSON key brandsMotor, not brands, so renaming either side breaks the mapping.
	 */
	@SerializedName("brandsMotor")
	private ArrayList<Brand> brands;
	@SerializedName("colours")
	private ArrayList<Colour> colours;
	@SerializedName("vehicleTypes")
	private ArrayList<VehicleType> vehicleTypes;
	@SerializedName("listMisuseTypes")
	private ArrayList<MisuseType> misUses;
	@SerializedName("languages")
	private ArrayList<Language> languages;
	@SerializedName("gender")
	private ArrayList<Gender> gender;
	@SerializedName("levels")
	private ArrayList<Level> levels;
	@SerializedName("yearsCarnetType")
	private ArrayList<YearCarnetType> yearsCarnet;
	@SerializedName("fuelTypes")
	private ArrayList<Fuel> fuels;
	/**
	 * The insurance lists read the keys insuranceCompany, insuranceDateExpiry, insurancePrice,
	 * insuranceType and insuranceTypeUse into shortened field names.
	 */
	@SerializedName("insuranceCompany")
	private ArrayList<InsuranceCompany> insComp;
	@SerializedName("insuranceDateExpiry")
	private ArrayList<InsuranceDate> insDate;
	@SerializedName("insurancePrice")
	private ArrayList<InsurancePrice> insPrice;
	@SerializedName("insuranceType")
	private ArrayList<InsuranceType> insType;
	@SerializedName("insuranceTypeUse")
	private ArrayList<InsuranceTypeUse> insTypeUse;
	/**
	 * The key pointsCarnet fills this list, which getPoints and setPoints work on.
	 */
	@SerializedName("pointsCarnet")
	private ArrayList<PointCarnet> points;
	@SerializedName("doors")
	private ArrayList<Door> doors;
	@SerializedName("kilometersActual")
	private ArrayList<KilometerActual> kmActual;
	@SerializedName("kilometersAnnual")
	private ArrayList<KilometerAnual> kmAnual;
	@SerializedName("sectors")
	private ArrayList<Sector> sectors;
	/**
	 * The key sitesPremiumPrices fills this list of Price entries.
	 */
	@SerializedName("sitesPremiumPrices")
	private ArrayList<Price> prices;

	public UtilsConfGeneral() {
		super();
	}

	public ArrayList<Country> getCountries() {
		return countries;
	}
	public ArrayList<Brand> getBrands() {
		return brands;
	}
	public ArrayList<Colour> getColours() {
		return colours;
	}

	public ArrayList<VehicleType> getVehicleTypes() {
		return vehicleTypes;
	}

	public ArrayList<AlertType> getAlertTypes() {
		return alertTypes;
	}

	public ArrayList<MisuseType> getMisUses() {
		return misUses;
	}

	public ArrayList<Language> getLanguages() {
		return languages;
	}

	public ArrayList<Gender> getGender() {
		return gender;
	}
	/**
	 * Setters replace the whole list reference, and only gender, levels, points, doors, sectors
	 * and prices have one.
	 */
	public void setGender(ArrayList<Gender> gender) {
		this.gender = gender;
	}
	public ArrayList<Level> getLevels() {
		return levels;
	}
	public void setLevels(ArrayList<Level> levels) {
		this.levels = levels;
	}
	public ArrayList<YearCarnetType> getYearsCarnet() {
		return yearsCarnet;
	}

	public ArrayList<Fuel> getFuels() {
		return fuels;
	}

	public ArrayList<InsuranceCompany> getInsComp() {
		return insComp;
	}

	public ArrayList<InsuranceDate> getInsDate() {
		return insDate;
	}

	public ArrayList<InsurancePrice> getInsPrice() {
		return insPrice;
	}

	public ArrayList<InsuranceType> getInsType() {
		return insType;
	}

	public ArrayList<InsuranceTypeUse> getInsTypeUse() {
		return insTypeUse;
	}

	public ArrayList<PointCarnet> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<PointCarnet> points) {
		this.points = points;
	}

	public ArrayList<KilometerActual> getKmActual() {
		return kmActual;
	}

	public ArrayList<KilometerAnual> getKmAnual() {
		return kmAnual;
	}

	public ArrayList<Door> getDoors() {
		return doors;
	}

	public void setDoors(ArrayList<Door> doors) {
		this.doors = doors;
	}

	public ArrayList<Sector> getSectors() {
		return sectors;
	}

	public void setSectors(ArrayList<Sector> sectors) {
		this.sectors = sectors;
	}

	public ArrayList<Price> getPrices() {
		return prices;
	}

	public void setPrices(ArrayList<Price> prices) {
		this.prices = prices;
	}
}
