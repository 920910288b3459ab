/*
 * Mutable holder for the server reply envelope: an integer result code and a message string whose
 * meaning depends on that code.
 */
package com.dallevio.travelbank.api;

/**
 * Description: 服务器应答 {"result":int,"message":"string"}
 */
public class ApiResponse {

	private int result;// 0 为成功
	private String message;// 成功时为数据（JSON 文本等），失败时为提示信息

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
