/*
 * Serializable holder for the logged-in user's account: id, nickname, avatar, star rating, chat
 * token, map marker id and mobile number. MDKApplication reads an instance of it back from
 * user.object on startup.
 */
package com.dallevio.travelbank.bean;

import java.io.Serializable;

/**
 * 登录用户的账号信息
 */
public class UserAccountInfo implements Serializable {

	/**
	 * Keeping this value fixed lets saved copies still deserialize after compatible field changes;
	 * changing it makes reading a saved copy throw InvalidClassException.
	 */
	private static final long serialVersionUID = 585530550427712055L;
	/** 用户ID */
	private int id;
	/** 昵称(unicode编码) */
	private String username;
	/** 头像 */
	private String picturesmall;
	/** 星级 */
	private int starPoint;
	/** 融云token */
	private String token;
	/** 地图上的标识, -1 表示不在地图上显示 */
	private int lbsUid;
	/** 手机号 */
	private String mobile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPicturesmall() {
		return picturesmall;
	}

	public void setPicturesmall(String picturesmall) {
		this.picturesmall = picturesmall;
	}

	public int getStarPoint() {
		return starPoint;
	}

	public void setStarPoint(int starPoint) {
		this.starPoint = starPoint;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * A value of -1 means the user is not shown on the map; the int default of 0 is not that
	 * marker.
	 */
	public int getLbsUid() {
		return lbsUid;
	}

	public void setLbsUid(int lbsUid) {
		this.lbsUid = lbsUid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
