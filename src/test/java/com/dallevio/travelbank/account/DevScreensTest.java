/*
 * Drives two developer screens through Robolectric: it clicks the first two buttons on
 * MainActivity and waits for each to toast the upload failure, then clicks TestActivity's custom
 * head and checks its toast.
 */
package com.dallevio.travelbank.account;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.MainActivity;
import com.dallevio.travelbank.activity.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The developer screens: MainActivity's upload buttons, TestActivity's head. */
public class DevScreensTest extends TestBase {

	/** The fixed files under /sdcard can't exist here: each button toasts the failure. */
	@Test
	public void uploadButtonsToastTheAnswer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The buttons are found by position, as the first child of the content frame, so
		// reordering that layout changes which views get clicked.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 2; i++) {
			// Resetting before each click keeps the previous button's toast from satisfying the
			// next wait.
			ShadowToast.reset();
			buttons.getChildAt(i).performClick();
			waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void clickOnTheHeadToasts() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		test.findViewById(R.id.customHead).performClick();
		assertEquals("点击事件", ShadowToast.getTextOfLatestToast());
	}
}
