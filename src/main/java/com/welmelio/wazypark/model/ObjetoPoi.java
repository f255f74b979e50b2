/*
 * Accessors for a placed item: site, level, float x/y, vehicle fields, type and user.
 */
package com.welmelio.wazypark.model;

import java.io.Serializable;

public interface ObjetoPoi extends Serializable {
	int idSite();
	int idLevel();
	float xCoord();
	float yCoord();
	int idVehicle();
	String model();
	int idVehicleType();
	String brand();
	int type();
	String user();
}
