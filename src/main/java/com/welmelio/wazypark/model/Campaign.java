/*
 * Carries one campaign as Gson decodes it from JSON: public and internal titles, descriptions and
 * images, button and popup texts, POI on/off values, a download URL and nested lists of City and
 * Movie objects. Only name, title, icon and type have setters, so callers can override just those
 * four after decoding. The class is Serializable, so serializing an instance with filled lists
 * also requires its City and Movie elements to be serializable.
 */
package com.welmelio.wazypark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Campaign implements Serializable {

	private static final long	serialVersionUID	= 1L;
	@SerializedName("idCampaign")
	private int					idCampaign;
	@SerializedName("name")
	private String				name;
	@SerializedName("title")
	private String				title;
	/**
	 * The public "description" and the "descriptionInternal" text are kept apart: getDesc returns
	 * the first and getDescInter the second.
	 */
	@SerializedName("description")
	private String				desc;
	@SerializedName("titleInternal")
	private String				titleInter;
	@SerializedName("descriptionInternal")
	private String				descInter;
	@SerializedName("imageInternal")
	private String				imageInter;
	@SerializedName("imageExample")
	private String				imageExample;
	/**
	 * pending and newPromo are plain ints taken straight from JSON, and they stay 0 when the key
	 * is absent.
	 */
	@SerializedName("pending")
	private int					pending;
	@SerializedName("icon")
	private String				icon;
	@SerializedName("type")
	private int					type;
	@SerializedName("nameSpace")
	private String				nameSpace;
	@SerializedName("textButton")
	private String				textButton;
	@SerializedName("detailShare")
	private String				detailShare;
	@SerializedName("textButtonHow")
	private String				textButtonHow;
	/**
	 * The JSON key is "downloaded", but the field and getter are named download, and the value is
	 * kept as a string.
	 */
	@SerializedName("downloaded")
	private String				download;
	@SerializedName("urlDownload")
	private String				urlDownload;
	@SerializedName("poiOn")
	private String				poiOn;
	@SerializedName("poiOff")
	private String				poiOff;
	@SerializedName("textPoiOn")
	private String				textPoiOn;
	@SerializedName("textPoiOff")
	private String				textPoiOff;
	/**
	 * Filled from the "textPopupHtml" key, and getTextPopUp returns the string exactly as
	 * received.
	 */
	@SerializedName("textPopupHtml")
	private String				textPopUp;
	/**
	 * Both lists stay null if the JSON omits "cities" or "movies". The getters hand back these
	 * same list objects, so changes made through them alter this campaign.
	 */
	@SerializedName("cities")
	private ArrayList<City> 		cities;
	@SerializedName("newPromo")
	private int					newPromo;
	@SerializedName("movies")
	private ArrayList<Movie> 		movies;
	@SerializedName("textButtonWeb")
	private String				textButtonWeb;

	public String getTextButtonWeb() {
	
		return textButtonWeb;
	}

	public int getIdCampaign() {

		return this.idCampaign;
	}

	public String getName() {

		return this.name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public String getTitle() {

		return this.title;
	}

	public void setTitle(String title) {

		this.title = title;
	}

	public String getDesc() {

		return this.desc;
	}

	public String getTitleInter() {

		return this.titleInter;
	}

	public String getDescInter() {

		return this.descInter;
	}

	public String getImageInter() {

		return this.imageInter;
	}

	public int getPending() {

		return this.pending;
	}

	public String getIcon() {

		return this.icon;
	}

	public void setIcon(String icon) {

		this.icon = icon;
	}

	public int getType() {

		return this.type;
	}

	public void setType(int type) {

		this.type = type;
	}

	public String getTextButton() {

		return this.textButton;
	}

	public String getImageExample() {

		return this.imageExample;
	}

	public String getDetailShare() {

		return this.detailShare;
	}

	public String getTextButtonHow() {

		return this.textButtonHow;
	}

	public String getDownload() {

		return this.download;
	}

	public String getUrlDownload() {

		return this.urlDownload;
	}

	public String getPoiOn() {

		return this.poiOn;
	}

	public String getPoiOff() {

		return this.poiOff;
	}

	public String getTextPoiOn() {

		return this.textPoiOn;
	}

	public String getTextPoiOff() {

		return this.textPoiOff;
	}

	public String getTextPopUp() {

		return this.textPopUp;
	}

	public ArrayList<City> getCities() {

		return this.cities;
	}

	public String getNameSpace() {

		return this.nameSpace;
	}

	public int getNewPromo() {

		return this.newPromo;
	}

	public ArrayList<Movie> getMovies() {
	
		return this.movies;
	}
	

}
