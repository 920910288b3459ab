/*
 * Splits a raw payment result on semicolons and keeps the text between each item's "={" and its
 * last "}". For example, "resultStatus={9000}" gives "9000".
 */
package com.dallevio.travelbank.pay;

/**
 * 支付宝支付结果, 原文如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {

	/** 9000 成功, 8000 处理中, 6001 用户取消 */
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			String value = item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
			// resultStatus has to be tested before result, because "resultStatus" also starts with
			// "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = value;
			} else if (item.startsWith("result")) {
				result = value;
			} else if (item.startsWith("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
