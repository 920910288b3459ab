/*
 * Mutable holder for a wallet summary: paid, received and remaining totals plus a list of payment
 * records, each a WalletRecord.
 */
package com.dallevio.travelbank.bean;

import java.util.List;

/**
 * 钱包
 */
public class Wallet {

	/** 已支付 */
	private double paidAmount;
	/** 已收到 */
	private double receivedAmount;
	/** 余额 */
	private double remainAmount;
	/** 收支记录 */
	private List<WalletRecord> moneyRecordList;

	/**
	 * The three totals are independent fields; this class computes none of them from the others or
	 * from the record list.
	 */
	public double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public double getReceivedAmount() {
		return receivedAmount;
	}

	public void setReceivedAmount(double receivedAmount) {
		this.receivedAmount = receivedAmount;
	}

	public double getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(double remainAmount) {
		this.remainAmount = remainAmount;
	}

	/**
	 * Returns the list by reference, and null if it was never set; callers check before iterating.
	 */
	public List<WalletRecord> getMoneyRecordList() {
		return moneyRecordList;
	}

	public void setMoneyRecordList(List<WalletRecord> moneyRecordList) {
		this.moneyRecordList = moneyRecordList;
	}

	/**
	 * 收支记录
	 */
	public static class WalletRecord {

		/** 记录ID */
		private int payId;
		/** 付款人 */
		private String payName;
		/** 收款人 */
		private String receiverName;
		/** 金额 */
		private double money;
		/** 时间(秒) */
		private long addTime;

		/**
		 * WalletRecord is a static nested class, so records can be created without an enclosing
		 * Wallet instance.
		 */
		public int getPayId() {
			return payId;
		}

		public void setPayId(int payId) {
			this.payId = payId;
		}

		public String getPayName() {
			return payName;
		}

		public void setPayName(String payName) {
			this.payName = payName;
		}

		public String getReceiverName() {
			return receiverName;
		}

		public void setReceiverName(String receiverName) {
			this.receiverName = receiverName;
		}

		public double getMoney() {
			return money;
		}

		public void setMoney(double money) {
			this.money = money;
		}

		/**
		 * Stored in seconds; multiply by 1000L for a Date.
		 */
		public long getAddTime() {
			return addTime;
		}

		public void setAddTime(long addTime) {
			this.addTime = addTime;
		}
	}

}
