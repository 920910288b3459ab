/*
 * Mutable holder for one travel companion in the contact list: id, nickname, avatar, gender code,
 * vocation and skill.
 */
package com.dallevio.travelbank.bean;

/**
 * 通讯录里的旅伴
 */
public class ContactUser {

	/** 用户ID */
	private int userid;
	/** 昵称 */
	private String username;
	/** 头像 */
	private String headPic;
	/** 性别, 0 女 1 男 */
	private int gender;
	/** 职业 */
	private String vocation;
	/** 技能 */
	private String skill;

	/**
	 * The accessor pair follows the lower-case field name, so bean-style property lookup sees this
	 * as "userid", not "userId".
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

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getVocation() {
		return vocation;
	}

	public void setVocation(String vocation) {
		this.vocation = vocation;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}
}
