/*
 * Describes a test-drive vehicle parsed by Gson, and can travel between Android components as a
 * Parcelable or as a Serializable. CREATOR rebuilds an instance through the private Parcel
 * constructor. That constructor must read fields in exactly the order writeToParcel writes them:
 * id, name, image list, video, icon, type, link, registered.
 */
package com.welmelio.wazypark.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleTestDrive implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Android locates this static field by name when unparcelling, and newArray only allocates an
	 * empty array of the given size.
	 */
	public static final Parcelable.Creator<VehicleTestDrive> CREATOR = new Creator<VehicleTestDrive>() {
		public VehicleTestDrive createFromParcel(Parcel source) {
			return new VehicleTestDrive(source);
		}
		public VehicleTestDrive[] newArray(int size) {
			return new VehicleTestDrive[size];
		}
	};

	@SerializedName("idVehicleTest")
	private String idVehicle;
	@SerializedName("name")
	private String name;
	@SerializedName("images")
	private ArrayList<String> images;
	@SerializedName("video")
	private String video;
	@SerializedName("icon")
	private String icon;
	@SerializedName("type")
	private String type;
	@SerializedName("link")
	private String link;
	@SerializedName("registered")
	private int registered;

	public String getIdVehicle() {
		return idVehicle;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getVideo() {
		return video;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public int getRegistered() {
		return registered;
	}

	@Override
	public int describeContents()	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idVehicle);
		dest.writeString(name);
		// writeStringList pairs with createStringArrayList in the constructor, and a null list is
		// written as length -1 and read back as null.
		dest.writeStringList(images);
		dest.writeString(video);
		dest.writeString(icon);
		dest.writeString(type);
		dest.writeString(link);
		dest.writeInt(registered);
	}

	private VehicleTestDrive(Parcel in) {
		idVehicle = in.readString();
		name = in.readString();
		images = in.createStringArrayList();
		video = in.readString();
		icon = in.readString();
		type = in.readString();
		link = in.readString();
		registered = in.readInt();
	}

}
