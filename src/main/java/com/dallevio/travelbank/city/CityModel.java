/*
 * Mutable holder for one square (city): id, name, initial letter and hot flag, filled through
 * setters.
 */
package com.dallevio.travelbank.city;

/**
 * 广场(城市)
 */
public class CityModel {

	/** 广场ID */
	private int squareId;
	/** 名称 */
	private String name;
	/** 首字母 */
	private String inital;
	/** 是否热门, 1 热门 */
	private int isHot;

	public int getSquareId() {
		return squareId;
	}

	public void setSquareId(int squareId) {
		this.squareId = squareId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The property name keeps its spelling "inital", so any name-based mapping must use that
	 * spelling.
	 */
	public String getInital() {
		return inital;
	}

	public void setInital(String inital) {
		this.inital = inital;
	}

	/**
	 * Only 1 is documented as hot; the default 0 reads as not hot.
	 */
	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
}
