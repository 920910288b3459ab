/*
 * Mutable holder for one chat member who can be rewarded: user id, nickname and picture string,
 * filled through setters.
 */
package com.dallevio.travelbank.bean;

/**
 * 可奖励的聊天成员
 */
public class RongRewardBean {

	/** 用户ID */
	private int userid;
	/** 昵称 */
	private String username;
	/** 头像 */
	private String picture;

	/**
	 * Defaults to 0 until set.
	 */
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
