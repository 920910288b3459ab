/*
 * Serializable holder for a locally saved video draft: owning user id, video and cover file paths,
 * and save time.
 */
package com.dallevio.travelbank.bean;

import java.io.Serializable;

/**
 * 本地保存的视频草稿
 */
public class VideoSaveBean implements Serializable {

	/**
	 * Fixing this value keeps previously saved drafts readable after compatible field changes.
	 */
	private static final long serialVersionUID = 351043649952281363L;
	/** 用户ID */
	private int userid;
	/** 视频路径 */
	private String videoPath;
	/** 封面路径 */
	private String imagePath;
	/** 保存时间(毫秒) */
	private long addDate;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Stored in milliseconds, unlike the server beans whose times are in seconds.
	 */
	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}
}
