/*
 * Shared helpers for the payment tests. Screens opened through open are kept as Robolectric
 * controllers, and destroyScreens tears them down after each test. Users are registered through
 * server calls, and only login also becomes the app's current user. Balances are read and topped
 * up with the same kind of call. Dialog fragments are found by tag and typed into, the last intent
 * a screen started is handed on as WeChat's answer, and toasts are read and waited on by their
 * text.
 */
package com.dallevio.travelbank.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Payments: the user logged in, the screens built (destroyed after, so none stays a WeChat-pay listener). */
public abstract class PaymentTestBase extends TestBase {

	/**
	 * Controllers of the screens opened with open during one test, in opening order; only
	 * destroyScreens reads them.
	 */
	private final List<ActivityController<?>> built = new ArrayList<>();

	@After
	public void destroyScreens() {
		for (ActivityController<?> c : built) {
			// A screen the test already destroyed is skipped, so each screen is torn down once.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through creation to resumed and visible, so callers can look up
		// its views right away.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		built.add(c);
		return c.get();
	}

	protected static UserAccountInfo login(String phone, String name) throws Exception {
		// Sets MDKApplication.userInfo as well as returning it, so screens opened afterwards act
		// as this user; user() registers without changing it.
		return MDKApplication.userInfo = registerAndLogin(phone, name);
	}

	protected static UserAccountInfo user(String phone, String name) throws Exception {
		return registerAndLogin(phone, name);
	}

	/** Tops up a user's balance on the server as a paid Alipay top-up would. */
	protected static void topUp(int userId, double money) throws Exception {
		// addMoney answers with JSON text in "message" that holds the order number, and confirming
		// that order with addMoneyUpdate credits the money; e.g. topUp(id, 10) makes balance(id)
		// return 10.0, as the tests then expect.
		String no = JSON.parseObject(call("addMoney", "userId", userId, "money", money, "payType", "").getString("message")).getString("orderNo");
		call("addMoneyUpdate", "orderNo", no);
	}

	protected static double balance(int userId) throws Exception {
		// One record per page is asked for because remainAmount is read from the top level of the
		// message, not from a record; fastjson's getDoubleValue gives 0 when the key is absent,
		// which the tests see for users never paid.
		return JSON.parseObject(call("getMoneyList", "userId", userId, "page", 1, "pageSize", 1).getString("message")).getDoubleValue("remainAmount");
	}

	/** Types into the open BlurDialog / BlurStringDialog under this tag and confirms. */
	protected static void typeInDialog(FragmentActivity a, String tag, String text) {
		// Showing a DialogFragment commits its transaction later, so the test waits until the tag
		// is found before looking it up again.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		((EditText) d.findViewById(R.id.invitation_self_tag)).setText(text);
		d.findViewById(R.id.invitation_self_confirm).performClick();
	}

	/** WeChat answers the payment the screen asked for: its result page runs with the intent WeChat started. */
	protected void weChatAnswers(Activity payer) {
		// Robolectric returns and removes the last intent the screen started, so this must run
		// after the screen asked WeChat to pay.
		Intent answer = shadowOf(payer).getNextStartedActivity();
		// Opened through open so the result page is also destroyed after the test.
		open(WXPayEntryActivity.class, answer);
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		// Null until a toast has been shown.
		return t == null ? null : t.toString();
	}

	protected static void waitToast(String text) {
		try {
			// text.equals(...) lets a null toast simply mean "keep waiting".
			waitFor(() -> text.equals(toast()));
		} catch (AssertionError e) {
			// Rethrown with the last toast seen, so a failure shows what appeared instead.
			throw new AssertionError("toast: " + toast() + ", wanted: " + text);
		}
	}
}
