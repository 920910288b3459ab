/*
 * Covers SettingActivity for a freshly registered user: the pair of images that shows or hides the
 * user on the map, clearing the cache, logging out through a confirm dialog, and the screens it
 * starts. setting() registers a user and stores the account both in user and in
 * MDKApplication.userInfo, then builds the screen. Results are read from drawables, toasts,
 * started intents and the application's static state.
 */
package com.dallevio.travelbank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.AboutUsActivity;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.SettingActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** SettingActivity: show me on the map, clear the cache, log out, and the screens it opens. */
public class SettingTest extends TestBase {

	/**
	 * Kept to compare with MDKApplication.userInfo, whose lbs uid the map toggle changes.
	 */
	private UserAccountInfo user;

	private SettingActivity setting() throws Exception {
		user = registerAndLogin("13800000021", "旅人");
		MDKApplication.userInfo = user;
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static int shown(SettingActivity setting, int id) {
		// Tells which drawable resource an ImageView shows, from Robolectric's record of the
		// resource it was created from; the on and off states are read this way.
		return shadowOf(((ImageView) setting.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showMeOnTheMapTurnsOnAndOff() throws Exception {
		// A map position is in place before the screen is built and the left image is clicked.
		AMapUtil.getInstance().start();
		waitFor(() -> AMapUtil.getInstance().getMapBean() != null);
		SettingActivity setting = setting();
		assertEquals(R.drawable.set_circle_open, shown(setting, R.id.set_circle_circle_Right));

		setting.findViewById(R.id.set_circle_circle_left).performClick();
		// Turning on sets the lbs uid to the user's id and turning off sets it to -1; each state
		// swaps which image shows set_circle_open.
		waitFor(() -> MDKApplication.userInfo.getLbsUid() == user.getId());
		assertEquals(R.drawable.set_circle_open, shown(setting, R.id.set_circle_circle_left));
		assertEquals(R.drawable.set_circle_close, shown(setting, R.id.set_circle_circle_Right));

		setting.findViewById(R.id.set_circle_circle_Right).performClick();
		waitFor(() -> MDKApplication.userInfo.getLbsUid() == -1);
		assertEquals(R.drawable.set_circle_open, shown(setting, R.id.set_circle_circle_Right));
	}

	@Test
	public void clearTheCache() throws Exception {
		SettingActivity setting = setting();
		// The clear must actually delete this file, not just toast success.
		File cached = new File(setting.getCacheDir(), "img.cache");
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.set_clear_cache_layout).performClick();
		waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void logOut() throws Exception {
		SettingActivity setting = setting();
		// Recreates what a login leaves behind, the saved user object, the IM listener and the
		// connected flag, so logout has each to undo.
		IOUtils.writeObject("user.object", user);
		MDKApplication.getInstance().getRongCloud().initListener(); // as after the IM connected at login
		MDKApplication.connectRongSuccess = true;

		setting.findViewById(R.id.set_logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录吗？", shadowOf(dialog).getMessage().toString());
		// Only after confirming do the checks below expect the login screen, no saved object, no
		// userInfo and the IM flag off.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(LoginActivity.class.getName(), LoginTest.next(setting).getComponent().getClassName());
		assertNull(IOUtils.readObject("user.object"));
		assertNull(MDKApplication.userInfo);
		assertFalse(MDKApplication.connectRongSuccess);
	}

	@Test
	public void aboutAndMyInformation() throws Exception {
		SettingActivity setting = setting();
		setting.findViewById(R.id.set_about_us_layout).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("关于我们", ((TextView) page.findViewById(R.id.header_title)).getText().toString());

		setting.findViewById(R.id.set_user_info_layout).performClick();
		Intent info = shadowOf(setting).getNextStartedActivity();
		assertEquals(UserInformationActivity.class.getName(), info.getComponent().getClassName());
		// A default of -1 makes a missing comment_id extra fail the comparison with the user's id.
		assertEquals(user.getId(), info.getIntExtra("comment_id", -1));
	}
}
