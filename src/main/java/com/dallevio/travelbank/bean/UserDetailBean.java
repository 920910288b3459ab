/*
 * Holds a user's profile details as plain fields with a getter and setter each and no validation,
 * plus a toString that joins the field values into one bracketed line. It keeps the default
 * identity equals and hashCode, so two instances with the same id are different keys in
 * collections.
 */
package com.dallevio.travelbank.bean;

import java.util.List;

public class UserDetailBean {

    private String picturesmall;//小头像
    private int gender;//性别
    private String vocation;//职业,can see
    private String skill;//技能,can see
    private int starPoint;//星级
    private int leifengNum;//雷锋积分
    private int employeeNum;//已经雇佣了人员多少个
    private int beEmployeeNum;//已经是雇员了多少次
    private int id;//用户id
    private String address;//描述地点
    private String been;//去过的地方
    private String wantToGo;//想去的地方
    private List<String> piculs;//图片地址列表
    private String username;
     public UserDetailBean() {
    }

	public String getPicturesmall() {
		return picturesmall;
	}

	public void setPicturesmall(String picturesmall) {
		this.picturesmall = picturesmall;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public int getStarPoint() {
		return starPoint;
	}

	public void setStarPoint(int starPoint) {
		this.starPoint = starPoint;
	}

	public int getLeifengNum() {
		return leifengNum;
	}

	public void setLeifengNum(int leifengNum) {
		this.leifengNum = leifengNum;
	}

	public int getEmployeeNum() {
		return employeeNum;
	}

	public void setEmployeeNum(int employeeNum) {
		this.employeeNum = employeeNum;
	}

	public int getBeEmployeeNum() {
		return beEmployeeNum;
	}

	public void setBeEmployeeNum(int beEmployeeNum) {
		this.beEmployeeNum = beEmployeeNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBeen() {
		return been;
	}

	public void setBeen(String been) {
		this.been = been;
	}

	public String getWantToGo() {
		return wantToGo;
	}

	public void setWantToGo(String wantToGo) {
		this.wantToGo = wantToGo;
	}

	public List<String> getPiculs() {
		return piculs;
	}

	/**
	 * Stores the caller's list itself, and getPiculs hands back that same reference, so later
	 * edits to the list through either side change this bean.
	 */
	public void setPiculs(List<String> piculs) {
		this.piculs = piculs;
	}

	@Override
	public String toString() {
		// Concatenation prints null fields as the text null and the list through its own toString,
		// for example piculs=[a.jpg, b.jpg]; username is not among the printed fields, so two
		// instances differing only in username print identically.
		return "UserDetailBean [picturesmall=" + picturesmall + ", gender="
				+ gender + ", vocation=" + vocation + ", skill=" + skill
				+ ", starPoint=" + starPoint + ", leifengNum=" + leifengNum
				+ ", employeeNum=" + employeeNum + ", beEmployeeNum="
				+ beEmployeeNum + ", id=" + id + ", address=" + address
				+ ", been=" + been + ", wantToGo=" + wantToGo + ", piculs="
				+ piculs + "]";
	}
    
}
