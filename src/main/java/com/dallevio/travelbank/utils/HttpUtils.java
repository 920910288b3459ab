/*
 * Sends one blocking form POST of a userid to getImUserInfo under api_base_url and returns the
 * body text as it came. Every failure returns an empty string. The call blocks for up to its
 * timeouts, and Android rejects network use on the main thread, so callers run it elsewhere.
 */
package com.dallevio.travelbank.utils;

import com.dallevio.travelbank.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Description: 同步 HTTP 请求（在后台线程调用）
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * 取融云显示用的用户信息
	 *
	 * @param userid 用户 id
	 * @return 服务器应答原文 {"result":0,"message":"{\"userid\":..,\"username\":..,\"headPic\":..}"}，失败时为空串
	 */
	public static String requestByPost(String userid) {
		HttpURLConnection conn = null;
		try {
			// Plain concatenation, so api_base_url must end with "/".
			conn = (HttpURLConnection) new URL(UIUtils.getString(R.string.api_base_url) + "getImUserInfo").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			// Either timeout surfaces as an IOException and yields "".
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The userid must be non-null: URLEncoder.encode throws NullPointerException for null,
			// and this method does not catch it.
			out.write(("userid=" + URLEncoder.encode(userid, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Codes of 400 and up read the error stream, so a server error's body is still
			// returned as text.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return ""; // 错误应答没有内容
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop; a full 4096-byte buffer is
			// written out and the loop continues.
			for (int n; (n = in.read(buffer)) > 0; ) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (IOException e) {
			Logger.e(TAG, "requestByPost failed: " + e);
			return "";
		} finally {
			// Runs on every path, including the early return and the IOException case.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
