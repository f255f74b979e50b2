/*
 * A version option read by Gson: the "codVersion" key is stored as code and returned as id(), the
 * version text is returned as nombre(), and both extras are null.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

public class Version implements ObjetoFilter {

	private static final long serialVersionUID = 1L;
	@SerializedName("codVersion")
	private String code;
	@SerializedName("version")
	private String version;

	public String getCode() {
		return code;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String id() {
		return code;
	}

	@Override
	public String nombre() {
		return version;
	}

	@Override
	public String extra1() {
		return null;
	}

	@Override
	public String extra2() {
		return null;
	}
}
