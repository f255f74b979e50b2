/*
 * Holds a card record decoded from JSON: the "pan" number, the card id, the expiry date and two
 * default markers kept as ints. Through ObjetoFilter the id is the card id, the display name is
 * the number and the first extra is the expiry date.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class CreditCard implements ObjetoFilter {

	@SerializedName("pan")
	private String	number;
	@SerializedName("idCard")
	private String	id;
	@SerializedName("dateExpiry")
	private String	caducity;
	/**
	 * creditDefault comes from the "myDefault" key and myDefaultGS from "myDefaultGS". Both are
	 * stored as ints, not booleans.
	 */
	@SerializedName("myDefault")
	private int 		creditDefault;
	@SerializedName("myDefaultGS")
	private int 		myDefaultGS;

	public String getCaducity() {

		return this.caducity;
	}

	public String getNumber() {

		return this.number;
	}

	public void setNumber(String number) {

		this.number = number;
	}

	public String getId(){
		
		return this.id;
	}
	
	public void setId(String id){
		
		this.id = id;
	}
	
	public int getCreditDefault(){
		
		return this.creditDefault;
	}
	
	public int getMyDefaultGS() {
	
		return myDefaultGS;
	}

	@Override
	public String id() {

		return this.id;
	}

	@Override
	public String nombre() {

		return this.number;
	}

	@Override
	public String extra1() {

		return this.caducity;
	}

	@Override
	public String extra2() {

		return null;
	}

}
