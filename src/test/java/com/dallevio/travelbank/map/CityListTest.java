/*
 * Checks the square chooser: the square list from the test server, the hot-square grid, a touch on
 * the letter index, and the city taken from the device location. Each choice is checked in the
 * CacheUtils preferences that the chooser writes before it finishes. Every test goes through
 * open(), which starts location and waits for a result before the activity is built, so the screen
 * has a located city from the start.
 */
package com.dallevio.travelbank.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.CityListActivity;
import com.dallevio.travelbank.city.CityModel;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a square: the server's list, hot squares, the letter index, the located city. */
public class CityListTest extends TestBase {

	private CityListActivity cities;
	private ListView list;

	/**
	 * Location is started and awaited before the build; list is the full square list, whose
	 * adapter appears only once the server's list has loaded.
	 */
	private void open() {
		AMapUtil.getInstance().start();
		waitFor(() -> AMapUtil.getInstance().getMapBean() != null);
		cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		list = (ListView) cities.findViewById(R.id.public_allcity_list);
	}

	/**
	 * A choice must finish the screen and leave square_name, square_id and is_from_city in the
	 * cache; the defaults make a missing key fail the check.
	 */
	private void assertChosen(String name, int id) {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(cities.isFinishing());
		assertEquals(name, CacheUtils.getString(app, "square_name", ""));
		assertEquals(id, CacheUtils.getInt(app, "square_id", 0));
		assertTrue(CacheUtils.getBoolean(app, "is_from_city", false));
	}

	@Test
	public void hotSquaresAndTheLetterIndex() throws Exception {
		open();
		waitFor(() -> list.getAdapter() != null);
		GridView hot = (GridView) cities.findViewById(R.id.public_hotcity_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			names.append(((CityModel) hot.getAdapter().getItem(i)).getName());
		}
		// The hot grid holds seven squares in this fixed order, read from the CityModel behind
		// each cell.
		assertEquals("北京成都广州杭州三亚上海西安", names.toString());

		View letters = cities.findViewById(R.id.cityLetterListView);
		// The index height is split into 26 equal bands. 18.5 of 26 is the middle of the
		// nineteenth band, which is S when counting from A.
		float y = letters.getHeight() * (18.5f / 26); // "S"
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is enough to pick the letter, which is shown as a toast.
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs the posted selection, so the list selects the first square
		// under S.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("三亚", ((CityModel) list.getItemAtPosition(list.getSelectedItemPosition())).getName());

		// Position 3 in the hot grid is 杭州, whose square id is 61.
		hot.performItemClick(null, 3, 0);
		assertChosen("杭州", 61);
	}

	@Test
	public void theLocatedCity() throws Exception {
		open();
		waitFor(() -> list.getAdapter() != null);
		TextView located = (TextView) cities.findViewById(R.id.city_locate_state);
		// The located label shows the full city name, while a tap chooses the square by its short
		// name and id 56.
		assertEquals("北京市", located.getText().toString());
		cities.findViewById(R.id.city_locating_state).performClick();
		assertChosen("北京", 56);
	}

	@Test
	public void theLocatedCityWhenTheListFailed() throws Exception {
		// With the server stopped the list never loads, so the located city matches no square and
		// the screen stays open.
		travelServer.stop(); // no network: the list never comes
		open();
		cities.findViewById(R.id.city_locating_state).performClick();
		assertFalse(cities.isFinishing());
	}
}
