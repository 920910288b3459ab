/*
 * Serializable holder for one video as shown in lists and detail pages: publisher, cover and video
 * address, label, location, counters, publish time, purchase state, price and contest flag. Being
 * Serializable lets it travel in Intent extras or Bundles, and EventVideoMsg carries an edited
 * copy back to the list by position.
 */
package com.dallevio.travelbank.bean;

import java.io.Serializable;

/**
 * 视频
 */
public class VideoBean implements Serializable {

	/**
	 * Fixing this value keeps serialized copies readable across compatible field changes.
	 */
	private static final long serialVersionUID = 583443558432466445L;
	/** 视频ID */
	private int id;
	/** 发布者ID */
	private int userid;
	/** 发布者昵称 */
	private String userName;
	/** 发布者头像 */
	private String avatarUrl;
	/** 封面 */
	private String imageurl;
	/** 视频地址 */
	private String videourl2;
	/** 标签 */
	private String label;
	/** 拍摄地点 */
	private String videoLocation;
	/** 评论数 */
	private int cmmtCount;
	/** 点赞数 */
	private int upcount;
	/** 踩数 */
	private int downcount;
	/** 发布时间(秒) */
	private long addDate;
	/** 当前用户是否已购买, 1 已购买 */
	private int isBuyed;
	/** 价格 */
	private double price;
	/** 是否参加大赛, 1 参加 */
	private int joinGame;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * Holds the playable video address; this class has no other video-url field.
	 */
	public String getVideourl2() {
		return videourl2;
	}

	public void setVideourl2(String videourl2) {
		this.videourl2 = videourl2;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getVideoLocation() {
		return videoLocation;
	}

	public void setVideoLocation(String videoLocation) {
		this.videoLocation = videoLocation;
	}

	/**
	 * Comment, up and down counts are plain ints that change only through their setters; nothing
	 * here recomputes them.
	 */
	public int getCmmtCount() {
		return cmmtCount;
	}

	public void setCmmtCount(int cmmtCount) {
		this.cmmtCount = cmmtCount;
	}

	public int getUpcount() {
		return upcount;
	}

	public void setUpcount(int upcount) {
		this.upcount = upcount;
	}

	public int getDowncount() {
		return downcount;
	}

	public void setDowncount(int downcount) {
		this.downcount = downcount;
	}

	/**
	 * Stored in seconds; multiply by 1000L before building a Date.
	 */
	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	/**
	 * Only 1 is documented as meaning purchased; the default 0 reads as not purchased.
	 */
	public int getIsBuyed() {
		return isBuyed;
	}

	public void setIsBuyed(int isBuyed) {
		this.isBuyed = isBuyed;
	}

	/**
	 * Price is a double, so sums of several prices can pick up binary rounding, e.g. 0.1 + 0.2
	 * gives 0.30000000000000004.
	 */
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Only 1 is documented as meaning the video is entered in the contest.
	 */
	public int getJoinGame() {
		return joinGame;
	}

	public void setJoinGame(int joinGame) {
		this.joinGame = joinGame;
	}
}
