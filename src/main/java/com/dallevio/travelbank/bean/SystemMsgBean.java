/*
 * Mutable holder for one system message: id, type code, sender id, send time and text.
 */
package com.dallevio.travelbank.bean;

/**
 * 系统消息
 */
public class SystemMsgBean {

	/** 消息ID */
	private int id;
	/** 类型, 2 聊天邀请 */
	private int type;
	/** 发送者ID */
	private int sendId;
	/** 发送时间(秒) */
	private long addtime;
	/** 内容 */
	private String msg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSendId() {
		return sendId;
	}

	public void setSendId(int sendId) {
		this.sendId = sendId;
	}

	/**
	 * Stored in seconds, unlike VideoSaveBean.addDate which is in milliseconds; multiply by 1000L
	 * before building a Date.
	 */
	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
