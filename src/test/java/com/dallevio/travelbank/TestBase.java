package com.dallevio.travelbank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.TravelServer;

/**
 * Every job test runs in Robolectric against the server stand-in, started in-process on the
 * address of the app's api_base_url setting with an empty store, on a device whose storage is mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

	protected static final String BASE = "http://127.0.0.1:18080/";
	protected TravelServer travelServer;

	@Before
	public void startServer() throws Exception {
		travelServer = TravelServer.start(18080);
		MDKApplication.userInfo = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		travelServer.stop();
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls the server stand-in directly (for a test's own set-up and checks); answers {result, message}. */
	protected static JSONObject call(String path, Object... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return JSON.parseObject(s.hasNext() ? s.next() : "");
		}
	}

	/** Registers a user on the server and logs in as the app would keep it. */
	protected static UserAccountInfo registerAndLogin(String phone, String name) throws Exception {
		call("reg", "phone", phone, "password", "123456", "gender", 1, "username", name, "email", "", "avatar", "");
		JSONObject login = call("login", "phone", phone, "password", "123456", "deviceToken", "", "deviceType", "");
		return JSON.parseObject(login.getString("message"), UserAccountInfo.class);
	}
}
