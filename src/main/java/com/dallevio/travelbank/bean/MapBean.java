/*
 * Mutable holder for one location result: a city name plus a longitude and latitude pair.
 */
package com.dallevio.travelbank.bean;

/**
 * 定位结果
 */
public class MapBean {

	/** 城市 */
	private String city;
	/** 经度 */
	private double longitude;
	/** 纬度 */
	private double latitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Both coordinates default to 0.0 until set, so an unfilled result reads as the point 0,0
	 * rather than as missing.
	 */
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
