/*
 * Robolectric tests of app start, from MDKApplication through the launcher screen. welcomeNext
 * grants location, builds WelcomeActivity, advances the main looper by three seconds and reads
 * which screen it started. Around it the tests check the routes: guide then login on a first run,
 * login when the guide was seen but no user is saved, the map for a saved user once the IM
 * connection succeeds. Two more check that leaving the welcome screen within three seconds starts
 * nothing and keeps the first-run flag, and that a start without network still yields coordinates
 * but no city. Each test runs on TestBase's fresh server and reset state.
 */
package com.dallevio.travelbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dallevio.travelbank.activity.GuideActivity;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.WelcomeActivity;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: MDKApplication, then the launcher WelcomeActivity, as a user starts the app
 * (`mvn -B test -Dtest=StartTest` prints each screen it reaches).
 */
public class StartTest extends TestBase {

	/**
	 * Returns the intent the welcome screen started; if it started nothing, the getComponent call
	 * on null throws and fails the test.
	 */
	private static Intent welcomeNext() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the screen is built, so the screen finds the permission already held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("start: " + welcome.getClass().getSimpleName());
		// Runs every main-looper task posted to fire within three seconds, which covers the
		// welcome screen's delayed hand-off.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		System.out.println("start: -> " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		// With nothing stored, is_first reads as true, so a first run routes to the guide.
		Intent next = welcomeNext();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		// At mdpi density 1.0, 10 dip is 10 px.
		assertEquals(10, ScreenAdapter.getIntance().dip2px(10)); // the screen in use converts (mdpi)
		guide.findViewById(R.id.guide_enter).performClick();
		Intent login = shadowOf(guide).getNextStartedActivity();
		System.out.println("start: -> " + login.getComponent().getShortClassName());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The guide finishes itself as it opens login, so back does not return to it.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void savedUserConnectsTheImAndOpensTheMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Marks the guide as seen so the welcome screen skips it.
		CacheUtils.putBoolean(app, "is_first", false);
		UserAccountInfo user = registerAndLogin("13800000001", "旅人");
		// Saved under the name the application reads; calling onCreate again makes it load this
		// user.
		IOUtils.writeObject("user.object", user);
		((MDKApplication) app).onCreate();
		assertEquals(user.getId(), MDKApplication.userInfo.getId());

		Intent next = welcomeNext();
		// The IM connection answers on another thread, so the main looper is run until the flag
		// turns true.
		waitFor(() -> MDKApplication.connectRongSuccess);
		assertEquals(MapActivity3.class.getName(), next.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(MapActivity3.class, next).setup().get();
		assertTrue(!map.isFinishing());
	}

	@Test
	public void leavingTheWelcomeWithinThreeSecondsOpensNothingLater() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The whole teardown happens inside the three-second window, before the hand-off would
		// fire.
		welcome.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
		// Still true because the welcome screen left before clearing it, so the next start shows
		// the guide again.
		assertTrue(CacheUtils.getBoolean(app, "is_first", true)); // the guide still shows at the next start
	}

	@Test
	public void aStartWithoutNetworkLocatesTheDeviceWithoutItsCity() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the reverse geocode started at launch fails.
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(GuideActivity.class.getName(), welcomeNext().getComponent().getClassName());
		MapBean located = AMapUtil.getInstance().getMapBean();
		// AMapUtil stores a bean even when the lookup fails, so located is non-null but has no
		// city.
		assertNull(located.getCity()); // reverse geocoding needs the network
		// The coordinates come straight from the device_location setting, independent of the
		// network.
		assertEquals(39.908823, located.getLatitude(), 1e-6); // the device_location setting
	}

	@Test
	public void withoutSavedUserGoesToLogin() {
		// TestBase leaves no saved user, so with the guide marked seen the only route is login.
		CacheUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_first", false);
		assertEquals(LoginActivity.class.getName(), welcomeNext().getComponent().getClassName());
	}
}
