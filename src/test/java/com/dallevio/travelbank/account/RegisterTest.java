/*
 * Drives RegisterActivity from the login screen's link: a full sign-up with a camera photo cropped
 * into an avatar, then one run for each validation rule. The static helpers are shared with the
 * other account tests. openFromLogin follows a link on LoginActivity to the screen it starts,
 * smsCode reads the code from the posted notification, and set fills an EditText. Success is
 * confirmed with direct server calls, which include downloading the uploaded avatar.
 */
package com.dallevio.travelbank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.RegisterActivity;
import com.dallevio.travelbank.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** RegisterActivity: sign-up with an SMS code and an avatar, and the rules the screen checks. */
public class RegisterTest extends TestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The screen as LoginActivity's register link opens it. */
	static <T extends Activity> ActivityController<T> openFromLogin(int link, Class<T> screen) {
		LoginActivity login = LoginTest.login(null);
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the captured intent hands the screen whatever extras the login screen put
		// in it.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The code of the SMS that arrived for the phone. */
	static String smsCode() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads only the first notification, so the code must be read before any other
		// notification is posted; with none posted, get(0) throws.
		Notification sms = shadowOf(nm).getAllNotifications().get(0);
		// The first run of four digits in the text is taken as the code; assertTrue fails the test
		// if the text holds none.
		Matcher m = Pattern.compile("\\d{4}").matcher(sms.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(m.find());
		return m.group();
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void signUpWithAnAvatarThenLoginShowsThePhone() throws Exception {
		ActivityController<RegisterActivity> controller = openFromLogin(R.id.login_register, RegisterActivity.class);
		RegisterActivity reg = controller.get();

		// avatar: camera, then crop, then upload
		StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH); // as WelcomeActivity does at the start
		reg.findViewById(R.id.register_selAvatar).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.add_photo_camra).performClick();
		// The camera intent's EXTRA_OUTPUT is the file the screen expects the photo in, so the
		// test writes an 8 by 8 JPEG there itself.
		Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), crop.getData().getPath());
		byte[] cropped = Files.readAllBytes(photo.toPath());
		// Acts as the crop tool: it copies the photo unchanged to the crop's output, so the
		// uploaded avatar must equal these bytes.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
		shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, null);
		// Polls the private field avatar by reflection, so renaming that field breaks this wait.
		waitFor(() -> !"".equals(ReflectionHelpers.getField(reg, "avatar")));

		set(reg, R.id.register_uname, "小明");
		set(reg, R.id.register_phone, "13800000005");
		reg.findViewById(R.id.register_get_verifycode).performClick();
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		set(reg, R.id.register_verifycode, smsCode());
		set(reg, R.id.register_pwd, "abc123");
		// Chooses the gender that getUserInfo must later report as 0.
		reg.findViewById(R.id.register_girl_image).performClick();
		reg.findViewById(R.id.register_confirm).performClick();

		Intent next = LoginTest.next(reg);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The register screen is destroyed, then LoginActivity is rebuilt from the intent it
		// started, which must prefill the phone.
		controller.pause().stop().destroy();
		LoginActivity login = LoginTest.login(next);
		assertEquals("13800000005", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());

		// The server's message field is itself a JSON string, so it is parsed again to reach the
		// account's id, name and avatar URL.
		JSONObject account = JSON.parseObject(call("login", "phone", "13800000005", "password", "abc123").getString("message"));
		JSONObject detail = JSON.parseObject(call("getUserInfo", "userId", account.getIntValue("id")).getString("message"));
		assertEquals("小明", account.getString("username"));
		assertEquals(0, detail.getIntValue("gender"));
		String avatar = account.getString("picturesmall");
		assertTrue(avatar, avatar.startsWith(BASE + "files/"));
		try (java.io.InputStream in = new java.net.URL(avatar).openStream()) {
			// ISO-8859-1 maps every byte to one char, so comparing these strings compares the
			// avatar byte for byte.
			assertEquals(new String(cropped, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
		}
	}

	@Test
	public void eachRuleShowsItsMessage() throws Exception {
		ActivityController<RegisterActivity> controller = openFromLogin(R.id.login_register, RegisterActivity.class);
		RegisterActivity reg = controller.get();
		// Each row breaks exactly one rule while the other fields stay valid, e.g. the
		// 13-character nickname exceeds 12 and the 21-character password exceeds 20.
		String[][] cases = {
				// nickname, phone, code, password, message
				{"", "13800000006", "1234", "abc123", "昵称不能为空"},
				{"一二三四五六七八九十一二三", "13800000006", "1234", "abc123", "昵称最大字数为12个"},
				{"小明", "", "1234", "abc123", "手机号不能为空"},
				{"小明", "1380000", "1234", "abc123", "手机号格式不正确"},
				{"小明", "13800000006", "", "abc123", "验证码不能为空"},
				{"小明", "13800000006", "1234", "", "密码不能为空"},
				{"小明", "13800000006", "1234", "123456789012345678901", "密码长度最多为20位"},
		};
		for (String[] c : cases) {
			set(reg, R.id.register_uname, c[0]);
			set(reg, R.id.register_phone, c[1]);
			set(reg, R.id.register_verifycode, c[2]);
			set(reg, R.id.register_pwd, c[3]);
			LoginTest.clickAgain(reg.findViewById(R.id.register_confirm));
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// the code is sent only to a phone of the right form; a code that is not the one sent
		set(reg, R.id.register_phone, "1380000");
		reg.findViewById(R.id.register_get_verifycode).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		set(reg, R.id.register_pwd, "abc123");
		set(reg, R.id.register_phone, "13800000006");
		LoginTest.clickAgain(reg.findViewById(R.id.register_get_verifycode));
		set(reg, R.id.register_verifycode, smsCode().equals("1234") ? "4321" : "1234");
		LoginTest.clickAgain(reg.findViewById(R.id.register_confirm));
		waitFor(() -> "验证码错误，请重新获取。".equals(ShadowToast.getTextOfLatestToast()));
		// The refused code must leave no account: logging in with this phone gets the
		// not-registered message.
		assertEquals("该手机号未注册", call("login", "phone", "13800000006", "password", "abc123").getString("message"));
		controller.pause().stop().destroy();
	}
}
