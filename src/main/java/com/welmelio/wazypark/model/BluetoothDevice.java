package com.welmelio.wazypark.model;

import java.io.Serializable;

/**
 * Paired Bluetooth device (by address) linked to a vehicle; kept in storage under "bluetoothList".
 */
public class BluetoothDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private int idVehicle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIdVehicle() {
		return idVehicle;
	}

	public void setIdVehicle(int idVehicle) {
		this.idVehicle = idVehicle;
	}
}
