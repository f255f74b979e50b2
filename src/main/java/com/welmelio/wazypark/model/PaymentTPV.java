package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

/**
 * The RedSys payment form that ConnRedSys posts: the page's url and its three Ds_ fields.
 */
public class PaymentTPV {

	@SerializedName("url")
	private String	url;
	@SerializedName("Ds_SignatureVersion")
	private String	dsSignatureVersion;
	@SerializedName("Ds_MerchantParameters")
	private String	dsMerchantParameters;
	@SerializedName("Ds_Signature")
	private String	dsSignature;

	public String getUrl() {

		return this.url;
	}

	public String getDsSignatureVersion() {

		return this.dsSignatureVersion;
	}

	public String getDsMerchantParameters() {

		return this.dsMerchantParameters;
	}

	public String getDsSignature() {

		return this.dsSignature;
	}
}
