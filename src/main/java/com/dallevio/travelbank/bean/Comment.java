/*
 * Mutable holder for one post comment, filled field by field through setters, with no validation
 * or derived values.
 */
package com.dallevio.travelbank.bean;

/**
 * 帖子评论
 */
public class Comment {

	/** 评论ID */
	private int cmmtId;
	/** 评论者ID */
	private int userId;
	/** 评论者头像 */
	private String headPic;
	/** 评论者昵称 */
	private String username;
	/** 内容 */
	private String content;
	/** 评论时间(秒) */
	private long cmmtDate;
	/** 是否被采纳, 1 采纳 */
	private int accept;

	public int getCmmtId() {
		return cmmtId;
	}

	public void setCmmtId(int cmmtId) {
		this.cmmtId = cmmtId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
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
	 * Stored in seconds; multiply by 1000L before building a java.util.Date, e.g. 1500000000
	 * becomes 1500000000000 ms.
	 */
	public long getCmmtDate() {
		return cmmtDate;
	}

	public void setCmmtDate(long cmmtDate) {
		this.cmmtDate = cmmtDate;
	}

	/**
	 * Only the value 1 is documented as accepted; the field defaults to 0 until set.
	 */
	public int getAccept() {
		return accept;
	}

	public void setAccept(int accept) {
		this.accept = accept;
	}
}
