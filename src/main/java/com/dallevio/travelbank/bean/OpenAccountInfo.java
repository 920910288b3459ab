/*
 * Mutable holder for profile data from a third-party account: age, birthday, city and province,
 * gender code, nickname and three avatar sizes.
 */
package com.dallevio.travelbank.bean;

/**
 * 第三方账号信息
 */
public class OpenAccountInfo {

	/** 年龄 */
	private int age;
	/** 生日 */
	private long birthday;
	/** 城市 */
	private String city;
	/** 性别, 1 男 0 女 */
	private int gender;
	/** 头像 */
	private String picture;
	/** 大头像 */
	private String pictureBig;
	/** 小头像 */
	private String pictureSmall;
	/** 省份 */
	private String province;
	/** 昵称 */
	private String username;

	/**
	 * Age and birthday are stored independently; nothing here derives one from the other or keeps
	 * them consistent.
	 */
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Uses the same codes as ContactUser, 1 for male and 0 for female; an unset field reads as 0.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * The three picture fields are set separately, so any of them may be null while the others
	 * hold values.
	 */
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPictureBig() {
		return pictureBig;
	}

	public void setPictureBig(String pictureBig) {
		this.pictureBig = pictureBig;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
