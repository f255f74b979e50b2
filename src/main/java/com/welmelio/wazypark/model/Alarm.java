/*
 * Mutable holder for one alarm: a date in milliseconds, an interval, an int type, and payload,
 * days and name strings, set through the full constructor or the setters.
 */
package com.welmelio.wazypark.model;

/**
 * Alarm row of the alarms tables. An id of -1 (a new alarm) lets the database choose the id.
 */
public class Alarm {

	private int id;
	private long dateInMillis;
	private long interval;
	private int type;
	private String payload;
	private String days;
	private String name;

	/**
	 * The other fields keep Java defaults: 0 for the numbers and null for payload, days and name.
	 */
	public Alarm() {
		this.id = -1;
	}

	/**
	 * Also leaves id at -1, so an alarm built here counts as new until setId is called.
	 */
	public Alarm(long dateInMillis, long interval, int type, String payload, String days, String name) {
		this.id = -1;
		this.dateInMillis = dateInMillis;
		this.interval = interval;
		this.type = type;
		this.payload = payload;
		this.days = days;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	/**
	 * No check is made on the value, so setting -1 again makes the alarm look new.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public long getDateInMillis() {
		return dateInMillis;
	}

	public void setDateInMillis(long dateInMillis) {
		this.dateInMillis = dateInMillis;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
