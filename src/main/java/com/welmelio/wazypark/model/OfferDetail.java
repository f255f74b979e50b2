/*
 * Holds the full details of one offer as read from JSON, including texts, image urls, price values
 * kept as strings, and coupon data. It is also Parcelable, so it can be handed between Android
 * components. writeToParcel flattens the fields in a fixed order, and the private constructor,
 * reached through CREATOR, reads them back in that same order. No public constructor is declared,
 * so instances come from a deserializer or from CREATOR.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OfferDetail implements Parcelable {
	@SerializedName("idOffer") private String idOffer;
	@SerializedName("title") private String title;
	@SerializedName("description") private String description;
	@SerializedName("conditions") private String conditions;
	@SerializedName("photo") private String photo;
	@SerializedName("iconPhoto") private String iconPhoto;
	@SerializedName("textIconPhoto") private String textIconPhoto;
	@SerializedName("dateFinish") private String dateFinish;
	@SerializedName("typeOffer") private String typeOffer;
	@SerializedName("originalValue") private String origValue;
	@SerializedName("newValue") private String newValue;
	@SerializedName("giftValue") private String giftValue;
	/**
	 * The field photoCopuon is tied to the key "photoCoupon" only by this annotation, just as
	 * visibleCopuon is tied to "visibleCoupon".
	 */
	@SerializedName("photoCoupon") private String photoCopuon;
	@SerializedName("visibleCoupon") private int visibleCopuon;
	@SerializedName("coupon") private String coupon;
	public String getIdOffer() {
		return idOffer;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getConditions() {
		return conditions;
	}
	public String getPhoto() {
		return photo;
	}
	public String getIconPhoto() {
		return iconPhoto;
	}
	public String getTextIconPhoto() {
		return textIconPhoto;
	}
	public String getDateFinish() {
		return dateFinish;
	}
	public String getTypeOffer() {
		return typeOffer;
	}
	public String getOrigValue() {
		return origValue;
	}
	public String getNewValue() {
		return newValue;
	}
	public String getGiftValue() {
		return giftValue;
	}
	public String getPhotoCopuon() {
		return photoCopuon;
	}
	public int getVisibleCopuon() {
		return visibleCopuon;
	}
	public String getCoupon() {
		return coupon;
	}
	@Override
	public int describeContents() {
		// 0 means no flags, so the parcel holds no special objects such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idOffer);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(conditions);
		dest.writeString(photo);
		dest.writeString(iconPhoto);
		dest.writeString(textIconPhoto);
		dest.writeString(dateFinish);
		dest.writeString(typeOffer);
		dest.writeString(origValue);
		dest.writeString(newValue);
		dest.writeString(giftValue);
		dest.writeString(photoCopuon);
		dest.writeInt(visibleCopuon);
		dest.writeString(coupon);
	}
	
	private OfferDetail(Parcel in) {
		idOffer = in.readString();
		title = in.readString();
		description = in.readString();
		conditions = in.readString();
		photo = in.readString();
		iconPhoto = in.readString();
		textIconPhoto = in.readString();
		dateFinish = in.readString();
		typeOffer = in.readString();
		origValue = in.readString();
		newValue = in.readString();
		giftValue = in.readString();
		photoCopuon = in.readString();
		visibleCopuon = in.readInt();
		coupon = in.readString();
	}
	
	/**
	 * Android finds this static field by name to rebuild offers from a parcel, and newArray only
	 * allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<OfferDetail> CREATOR = new Parcelable.Creator<OfferDetail>() {
		public OfferDetail createFromParcel(Parcel source) {
	    	return new OfferDetail(source);
	    }
	    public OfferDetail[] newArray(int size) {
	    	return new OfferDetail[size];
	    }
	};
}
