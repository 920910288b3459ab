/*
 * Mutable holder for one video comment: id, commenter id, avatar and nickname, text and time.
 */
package com.dallevio.travelbank.bean;

/**
 * 视频评论
 */
public class VideoCommentBean {

	/** 评论ID */
	private int id;
	/** 评论者ID */
	private int userId;
	/** 评论者头像 */
	private String userAvatar;
	/** 评论者昵称 */
	private String username;
	/** 内容 */
	private String content;
	/** 评论时间(秒) */
	private long addDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Stored in seconds; multiply by 1000L for a millisecond Date.
	 */
	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}
}
