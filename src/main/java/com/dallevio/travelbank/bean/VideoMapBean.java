/*
 * Mutable holder for one video placed on the map: video id, a packed title string, label,
 * publisher id and nickname, and a coordinate list.
 */
package com.dallevio.travelbank.bean;

import java.util.List;

/**
 * 地图上的视频
 */
public class VideoMapBean {

	/** 视频ID */
	private int video_id;
	/** "是否精品,评论数,点赞数" */
	private String video_title;
	/** 标签 */
	private String video_label;
	/** 发布者ID */
	private int publish_userid;
	/** 发布者昵称 */
	private String username;
	/** [经度, 纬度] */
	private List<Double> location;

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	/**
	 * Packs three values into one comma-separated string in the order featured flag, comment
	 * count, like count; split on "," and expect three parts.
	 */
	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public String getVideo_label() {
		return video_label;
	}

	public void setVideo_label(String video_label) {
		this.video_label = video_label;
	}

	public int getPublish_userid() {
		return publish_userid;
	}

	public void setPublish_userid(int publish_userid) {
		this.publish_userid = publish_userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Index 0 is longitude and index 1 is latitude, the reverse of LatLng's constructor order, so
	 * build a point as new LatLng(location.get(1), location.get(0)); e.g. [116.39, 39.90] gives
	 * latitude 39.90.
	 */
	public List<Double> getLocation() {
		return location;
	}

	public void setLocation(List<Double> location) {
		this.location = location;
	}
}
