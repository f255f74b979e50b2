/*
 * Gathers a vehicle's insurance details as decoded from JSON: an id, nested company, expiry date,
 * price, type, use and annual kilometre objects, and an int franchise value. Only franchise and km
 * have setters, so the other parts change only through decoding.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GloveBoxInsurance implements Serializable {

	@SerializedName("idVehicleInsurance")
	private String				idVehIns;
	@SerializedName("insuranceCompany")
	private InsuranceCompany	insComp;
	/**
	 * The expiry arrives under "insuranceDateExpiry" as a nested InsuranceDate object, not as a
	 * string.
	 */
	@SerializedName("insuranceDateExpiry")
	private InsuranceDate		insDatey;
	@SerializedName("insurancePrice")
	private InsurancePrice		insPrice;
	@SerializedName("insuranceType")
	private InsuranceType		insType;
	@SerializedName("franchise")
	private int					franchise;
	@SerializedName("insuranceTypeUse")
	private InsuranceTypeUse	insTypeUse;
	@SerializedName("kilometerAnnual")
	private KilometerAnual		km;

	public String getIdVehIns() {

		return this.idVehIns;
	}

	public InsuranceCompany getInsComp() {

		return this.insComp;
	}

	public InsuranceDate getInsDatey() {

		return this.insDatey;
	}

	public InsurancePrice getInsPrice() {

		return this.insPrice;
	}

	public InsuranceType getInsType() {

		return this.insType;
	}

	public int getFranchise() {

		return this.franchise;
	}

	public void setFranchise(int franchise) {

		this.franchise = franchise;
	}

	public InsuranceTypeUse getInsTypeUse() {

		return this.insTypeUse;
	}

	public KilometerAnual getKm() {

		return this.km;
	}

	public void setKm(KilometerAnual km) {

		this.km = km;
	}

}
