/*
 * Mutable holder for one user review: the reviewer's avatar and nickname plus the review text,
 * filled through setters.
 */
package com.dallevio.travelbank.bean;

/**
 * 用户评价
 */
public class UserCommentBean {

	/** 评价者头像 */
	private String commUserAvatar;
	/** 评价者昵称 */
	private String commUserName;
	/** 评价内容 */
	private String comment;

	/**
	 * Plain accessor pairs with no validation; any field may be null until set.
	 */
	public String getCommUserAvatar() {
		return commUserAvatar;
	}

	public void setCommUserAvatar(String commUserAvatar) {
		this.commUserAvatar = commUserAvatar;
	}

	public String getCommUserName() {
		return commUserName;
	}

	public void setCommUserName(String commUserName) {
		this.commUserName = commUserName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
