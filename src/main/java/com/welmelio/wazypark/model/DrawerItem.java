/*
 * Holds one list entry's label, a resource id for its normal and its selected state, and a
 * visibility flag, all set once by the constructor and never changed.
 */
package com.welmelio.wazypark.model;

public class DrawerItem {

	private String text;
	private int resource;
	private int resourceSelected;
	private boolean visible;

	public DrawerItem(String text, int resource, int resourceSelected, boolean visible) {
		this.text = text;
		this.resource = resource;
		this.resourceSelected = resourceSelected;
		this.visible = visible;
	}

	public String getText() {
		return text;
	}

	public int getResource() {
		return resource;
	}

	public int getResourceSelected() {
		return resourceSelected;
	}
}
