package com.dallevio.travelbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.context.MDKApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.TravelServer;

/**
 * Every job test runs in Robolectric against the server stand-in, started in-process on the
 * address of the app's api_base_url setting with an empty store, on a device whose storage is mounted
 * and whose media store is {@link DeviceMedia}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

	/**
	 * Must match the app's api_base_url setting, and the port must match the one passed to
	 * TravelServer.start.
	 */
	protected static final String BASE = "http://127.0.0.1:18080/";
	protected TravelServer travelServer;

	@Before
	public void startServer() throws Exception {
		// A new server with an empty store is started for every test.
		travelServer = TravelServer.start(18080);
		// userInfo is static, so it is reset to keep a logged-in user from leaking into the next
		// test.
		MDKApplication.userInfo = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// rows and scanned are static and survive between tests, so they are cleared here.
		DeviceMedia.rows.clear();
		DeviceMedia.scanned = null;
		// Registered under MediaStore.AUTHORITY so the app's media store calls reach DeviceMedia.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		travelServer.stop();
		// no kept-alive connection to this test's server is left for the next test's first request
		ApiHttpClient.getHttpClient().getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}

	/**
	 * The device's media store as this (API 23) app has it, which Robolectric lacks: rows added with their
	 * _data path and queried by uri, and the scan that Android makes of a camera's file output (answered as is).
	 */
	public static class DeviceMedia extends ContentProvider {
		public static final List<ContentValues> rows = new ArrayList<>();
		/** the file of the last scan: where the camera writes its photo */
		public static String scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Records the scanned path and answers with a file uri for it in EXTRA_STREAM.
			scanned = path;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids start at 1 and equal the row count after the insert. delete removes nothing, so
			// ids stay unique.
			values.put(BaseColumns._ID, rows.size() + 1);
			values.put("uri", uri.toString());
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				// A row matches only the exact uri it was inserted under, not the id-appended one.
				// selection, args and sortOrder are ignored.
				if (uri.toString().equals(row.getAsString("uri"))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// Columns the row lacks come back as null.
						values[i] = row.get(projection[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds. The looper is idled before each check so that callbacks
		// posted from other threads can run.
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

	/** Runs the main looper until every request that the app has sent is answered. */
	protected static void settle() {
		// Zero active threads means no request is still running. The final idle then runs the
		// callbacks they posted.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
		waitFor(() -> requests.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types into the comment dialog that is open and confirms. */
	protected static void typeInDialog(String text) {
		// The latest dialog must contain comment_input and comment_confirm.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.comment_input)).setText(text);
		d.findViewById(R.id.comment_confirm).performClick();
	}

	/** Calls the server stand-in directly (for a test's own set-up and checks); answers {result, message}. */
	protected static JSONObject call(String path, Object... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// fields are name and value pairs, so an odd count throws. Only values are URL-encoded.
		// Example: "phone", 1 gives phone=1.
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
		// \A makes the scanner read the whole body. getInputStream throws for HTTP codes of 400
		// and above.
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return JSON.parseObject(s.hasNext() ? s.next() : "");
		}
	}

	/** Registers a user on the server and logs in as the app would keep it. */
	protected static UserAccountInfo registerAndLogin(String phone, String name) throws Exception {
		// Both calls use the same fixed password, with empty email, avatar and device fields.
		call("reg", "phone", phone, "password", "123456", "gender", 1, "username", name, "email", "", "avatar", "");
		JSONObject login = call("login", "phone", phone, "password", "123456", "deviceToken", "", "deviceType", "");
		// The user is stored as a JSON string inside message, so it is parsed a second time.
		return JSON.parseObject(login.getString("message"), UserAccountInfo.class);
	}
}
