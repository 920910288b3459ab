/*
 * Exercises two flows end to end against the test server reached through call: password recovery
 * opened from the login screen and password change opened from settings. Each test registers its
 * own phone number, fills the form's EditTexts with set and clicks confirm. It then checks the
 * next started activity and the latest toast. A direct login call finally shows which password the
 * server now accepts, and the failing cases check that the original one still works.
 */
package com.dallevio.travelbank.account;

import static com.dallevio.travelbank.account.RegisterTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.FindPasswordActivity;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.SettingActivity;
import com.dallevio.travelbank.activity.UpdatePasswordActivity;
import com.dallevio.travelbank.context.MDKApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** FindPasswordActivity (from Login) and UpdatePasswordActivity (from Settings). */
public class PasswordTest extends TestBase {

	/**
	 * Logs in through the server API with no screen involved; the tests treat a result of 0 as a
	 * successful login.
	 */
	private static int login(String phone, String pwd) throws Exception {
		return call("login", "phone", phone, "password", pwd).getIntValue("result");
	}

	@Test
	public void findPasswordWithTheSmsCode() throws Exception {
		registerAndLogin("13800000011", "旅人");
		ActivityController<FindPasswordActivity> controller =
				RegisterTest.openFromLogin(R.id.login_find_pwd, FindPasswordActivity.class);
		FindPasswordActivity find = controller.get();
		set(find, R.id.find_phoneNumber, "13800000011");
		// The code button must be clicked before smsCode is read, since smsCode takes the first
		// notification posted.
		find.findViewById(R.id.find_code_btn).performClick();
		set(find, R.id.find_code, RegisterTest.smsCode());
		set(find, R.id.find_password, "newpw1");
		set(find, R.id.find_Password_confirm, "newpw1");
		find.findViewById(R.id.find_confirm).performClick();

		assertEquals(LoginActivity.class.getName(), LoginTest.next(find).getComponent().getClassName());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		assertEquals(0, login("13800000011", "newpw1"));
	}

	@Test
	public void findPasswordRefusesDifferentPasswordsAndAWrongCode() throws Exception {
		registerAndLogin("13800000012", "旅人");
		ActivityController<FindPasswordActivity> controller =
				RegisterTest.openFromLogin(R.id.login_find_pwd, FindPasswordActivity.class);
		FindPasswordActivity find = controller.get();
		set(find, R.id.find_phoneNumber, "13800000012");
		find.findViewById(R.id.find_code_btn).performClick();
		String code = RegisterTest.smsCode();
		set(find, R.id.find_code, code);
		set(find, R.id.find_password, "newpw1");
		set(find, R.id.find_Password_confirm, "newpw2");
		find.findViewById(R.id.find_confirm).performClick();
		assertEquals("密码内容不一致", ShadowToast.getTextOfLatestToast());

		set(find, R.id.find_code, code.equals("1234") ? "4321" : "1234");
		set(find, R.id.find_Password_confirm, "newpw1");
		// The mismatch case has already clicked confirm, so this second click goes through
		// clickAgain; the server's answer comes after the click returns, hence the wait.
		LoginTest.clickAgain(find.findViewById(R.id.find_confirm));
		waitFor(() -> "验证码错误，请重新获取。".equals(ShadowToast.getTextOfLatestToast()));
		// No screen was started, so the failed reset leaves the user on this page, and the
		// original password 123456 still logs in.
		assertNull(shadowOf(find).getNextStartedActivity());
		controller.pause().stop().destroy();
		assertEquals(0, login("13800000012", "123456"));
	}

	private UpdatePasswordActivity updateFromSettings() throws Exception {
		// registerAndLogin's password is 123456, which the change tests type as the old password.
		MDKApplication.userInfo = registerAndLogin("13800000013", "旅人");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.set_update_password_layout).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(UpdatePasswordActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the update screen from the exact intent Settings started, so any extras it
		// carries reach the new activity.
		return Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
	}

	@Test
	public void changePasswordThenLoginAgain() throws Exception {
		UpdatePasswordActivity update = updateFromSettings();
		set(update, R.id.update_password_old, "123456");
		set(update, R.id.update_password_new, "654321");
		set(update, R.id.update_password_repeat, "654321");
		update.findViewById(R.id.update_confirm).performClick();

		assertEquals(LoginActivity.class.getName(), LoginTest.next(update).getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, login("13800000013", "654321"));
	}

	@Test
	public void changePasswordRefusesAWrongOldOrDifferentNewPasswords() throws Exception {
		UpdatePasswordActivity update = updateFromSettings();
		set(update, R.id.update_password_old, "123456");
		set(update, R.id.update_password_new, "654321");
		set(update, R.id.update_password_repeat, "654320");
		update.findViewById(R.id.update_confirm).performClick();
		assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());

		set(update, R.id.update_password_old, "111111");
		set(update, R.id.update_password_repeat, "654321");
		LoginTest.clickAgain(update.findViewById(R.id.update_confirm));
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(update).getNextStartedActivity());
		// Neither failure changed anything: 123456 still logs in.
		assertEquals(0, login("13800000013", "123456"));
	}
}
