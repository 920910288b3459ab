package com.dallevio.travelbank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.SystemMsgActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** LoginActivity: phone login, third-party login, the checks and the quit dialog. */
public class LoginTest extends TestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	static LoginActivity login(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static void type(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
	}

	/** Waits, letting delayed posts run too, until the screen starts another of the app's screens. */
	static Intent next(android.app.Activity a) {
		// A one-element array lets the lambda hand the found intent back out.
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Each poll moves the main looper's clock on 200 ms, so starts posted with a delay run
			// without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			next[0] = shadowOf(a).getNextStartedActivity(); // (camera, crop: no component)
			// Each getNextStartedActivity call takes the next intent off the queue, so intents
			// without a component are dropped and polling goes on until a screen is named.
			return next[0] != null && next[0].getComponent() != null;
		});
		return next[0];
	}

	/** A click the app's own 800 ms double-click guard lets through. */
	static void clickAgain(View v) throws InterruptedException {
		// 810 ms clears the 800 ms window by 10 ms; with a shorter sleep the guard swallows the
		// click and the awaited result never comes.
		Thread.sleep(810);
		v.performClick();
	}

	@Test
	public void loginSavesTheUserConnectsTheImAndOpensTheMap() throws Exception {
		call("reg", "phone", "13800000001", "password", "123456", "gender", 1, "username", "旅人", "email", "", "avatar", "");
		// Cleared first, so the check below proves this login connected the IM.
		MDKApplication.connectRongSuccess = false;
		LoginActivity login = login(null);
		type(login, "13800000001", "123456");
		login.findViewById(R.id.login_login).performClick();

		assertEquals(MapActivity3.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserAccountInfo saved = (UserAccountInfo) IOUtils.readObject("user.object");
		assertEquals("旅人", saved.getUsername());
		assertEquals(saved.getId(), MDKApplication.userInfo.getId());
		// The push alias is the user's id as a string.
		assertEquals(String.valueOf(saved.getId()), app.getSharedPreferences("jpush", 0).getString("alias", null));
		assertTrue(MDKApplication.connectRongSuccess);

		// the next time, the phone last used is filled in; the password is kept nowhere on the device
		LoginActivity again = login(null);
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_phone)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.login_pwd)).getText().toString());
		// Every value in the app's preferences is searched, so the password is not stored under
		// any key.
		assertFalse(app.getSharedPreferences("travelbank", 0).getAll().containsValue("123456"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageThenSystemMessagesOpen() throws Exception {
		registerAndLogin("13800000002", "旅人");
		// With this extra, a successful login opens SystemMsgActivity instead of the map.
		LoginActivity login = login(new Intent(app, LoginActivity.class).putExtra("open_system_msg", true));
		type(login, "13800000002", "654321");
		login.findViewById(R.id.login_login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, "13800000002", "123456");
		clickAgain(login.findViewById(R.id.login_login));
		assertEquals(SystemMsgActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void emptyPhoneOrPasswordIsMarkedOnItsField() throws Exception {
		LoginActivity login = login(null);
		EditText phone = (EditText) login.findViewById(R.id.login_phone);
		EditText pwd = (EditText) login.findViewById(R.id.login_pwd);
		type(login, "", "123456");
		login.findViewById(R.id.login_login).performClick();
		assertEquals("请输入手机号", String.valueOf(phone.getError()));

		type(login, "13800000003", "");
		clickAgain(login.findViewById(R.id.login_login));
		assertEquals("请输入密码", String.valueOf(pwd.getError()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeQuitting() {
		LoginActivity login = login(null);
		// onKeyDown is called directly; the quit dialog comes up on the key press.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出觅密旅行吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}

	/** An account the server doesn't know is registered through ShareSDK's profile, then logged in. */
	@Test
	public void weChatLoginRegistersAnUnknownAccount() throws Exception {
		// The ANDROID_ID is part of the third-party id expected below: "dev1" gives "wechat_dev1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		AMapUtil.getInstance().start();
		// The map bean must exist before the click; otherLogin carries lng and lat, as the server
		// check below shows.
		waitFor(() -> AMapUtil.getInstance().getMapBean() != null);
		LoginActivity login = login(null);
		login.findViewById(R.id.login_weixin).performClick();

		assertEquals(MapActivity3.class.getName(), next(login).getComponent().getClassName());
		assertEquals("Wechat用户", MDKApplication.userInfo.getUsername());
		assertEquals("wechat_dev1", CacheUtils.getString(app, "weixin", ""));
		// A result of 0 from a second otherLogin shows the server now knows the account.
		assertEquals(0, call("otherLogin", "openId", "wechat_dev1", "type", "weixin", "lng", 116, "lat", 39)
				.getIntValue("result"));
	}

	/** A QQ id cached by an earlier login that the server doesn't know. */
	@Test
	public void cachedIdUnknownToTheServerIsRegisteredAgain() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev2");
		AMapUtil.getInstance().start();
		waitFor(() -> AMapUtil.getInstance().getMapBean() != null);
		// Seeds the cache as an earlier QQ login would, with an id the server has never seen.
		CacheUtils.putString(app, "qq", "qq_dev2");
		LoginActivity login = login(null);
		login.findViewById(R.id.login_qq).performClick();

		assertEquals(MapActivity3.class.getName(), next(login).getComponent().getClassName());
		assertNotNull(MDKApplication.userInfo);
		assertEquals("QQ用户", MDKApplication.userInfo.getUsername());
	}
}
