/*
 * Exercises the map screen with the AMap library under Robolectric. Videos added through the
 * server become markers: each marker is an ImageView child of the MapView whose tag is its Marker,
 * and the info window is the child that holds a play button. Tests open the map through openMap,
 * which needs a located device and a user. They wait on the square title and the loading dialog
 * before acting. The tests cover marker icons and taps, choosing a square through
 * CityListActivity, camera moves that reload, a video published while the map is stopped, place
 * search, a second map replacing the first, and the quit dialog.
 */
package com.dallevio.travelbank.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.CityListActivity;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.VideoListActivity2;
import com.dallevio.travelbank.activity.VideoListActivity3;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoMapBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.MapSearchPop;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The map: videos as markers, their windows, squares, place search, reloads, a published video, quitting. */
public class MapActivity3Test extends TestBase {

	/**
	 * Kept so that a test can pause, stop, restart and destroy the same map instance.
	 */
	private ActivityController<MapActivity3> controller;
	private MapView mapView;

	/**
	 * Returns the new video's id, which the server sends back as the message text; a message that
	 * is not a number makes parseInt throw.
	 */
	static int video(UserAccountInfo u, String label, double lng, double lat, double price) throws Exception {
		return Integer.parseInt(call("addVideo", "userId", u.getId(), "location", "", "label", label, "content", "", "lng", lng,
				"lat", lat, "address", "", "price", price, "imageUrl", "", "videoUrl", "v.mp4").getString("message"));
	}

	/** The map as Welcome/Login open it: the device located, the user logged in. */
	static ActivityController<MapActivity3> openMap(UserAccountInfo user) {
		// Set before the build so the map starts with this user; location must have a result first
		// because the map loads around the located device.
		MDKApplication.userInfo = user;
		AMapUtil.getInstance().start();
		waitFor(() -> AMapUtil.getInstance().getMapBean() != null);
		// setup() runs create, start and resume, so the first load has already begun when this
		// returns.
		return Robolectric.buildActivity(MapActivity3.class).setup();
	}

	private MapActivity3 open(UserAccountInfo user) {
		controller = openMap(user);
		mapView = controller.get().findViewById(R.id.mapView);
		return controller.get();
	}

	/**
	 * Only children whose tag is a Marker are collected, so the info window and other children are
	 * skipped.
	 */
	private List<Marker> markers() {
		List<Marker> list = new ArrayList<>();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).getTag() instanceof Marker) {
				list.add((Marker) mapView.getChildAt(i).getTag());
			}
		}
		return list;
	}

	/**
	 * The cast takes every marker's object to be a VideoMapBean; returns null when no marker has
	 * this label.
	 */
	private View markerView(String label) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			Object tag = mapView.getChildAt(i).getTag();
			if (tag instanceof Marker && ((VideoMapBean) ((Marker) tag).getObject()).getVideo_label().equals(label)) {
				return mapView.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns null while no info window is shown.
	 */
	private View infoWindow() {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).findViewById(R.id.play) != null) {
				return mapView.getChildAt(i);
			}
		}
		return null;
	}

	private String shown(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	private String title() {
		return ((TextView) controller.get().findViewById(R.id.article_square)).getText().toString();
	}

	/**
	 * True only while the latest dialog is showing, and false before any dialog exists; tests read
	 * it as a load in progress.
	 */
	static boolean loading() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/**
	 * Each call takes one intent off the shadow's queue, so two taps need two calls.
	 */
	private Intent next() {
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void markersOpenTheirVideoListOrAChat() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		UserAccountInfo author = registerAndLogin("13800000002", "摄影师");
		int hot = video(author, "故宫", 116.397155, 39.916345, 1);
		int plain = video(author, "南站", 116.378545, 39.865195, 0);
		call("likeVideo", "userId", me.getId(), "videoId", plain);
		open(me);
		// Both markers and the located city must be in place before the icons and the window are
		// checked.
		waitFor(() -> markers().size() == 2 && title().equals("北京市"));

		// The video priced 1 gets marker2 and the free, liked video gets marker4; icons are
		// compared by the resource they were created from.
		assertEquals(R.drawable.marker2, shadowOf(((ImageView) markerView("故宫")).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.marker4, shadowOf(((ImageView) markerView("南站")).getDrawable()).getCreatedFromResId());
		// Before any tap the window already shows a video, here the first one added.
		assertEquals("故宫", shown(infoWindow(), R.id.titile));

		// Tapping the free video's marker moves the window to it, with zero comments and the one
		// like added above.
		markerView("南站").performClick();
		View window = infoWindow();
		assertEquals("南站", shown(window, R.id.titile));
		assertEquals("0", shown(window, R.id.comment));
		assertEquals("1", shown(window, R.id.like));
		window.findViewById(R.id.play).performClick();
		// Play opens VideoListActivity2 with the video id, and the author's id as both comment_id
		// and public_id.
		Intent play = next();
		assertEquals(VideoListActivity2.class.getName(), play.getComponent().getClassName());
		assertEquals(plain, play.getIntExtra("video_id", 0));
		assertEquals(author.getId(), play.getIntExtra("comment_id", 0));
		assertEquals(author.getId(), play.getIntExtra("public_id", 0));
		assertEquals("摄影师", play.getStringExtra("public_name"));

		window.findViewById(R.id.chat).performClick();
		Intent chat = next();
		assertEquals("rong://com.dallevio.travelbank/conversation/private?targetId=" + author.getId() + "&title=%E6%91%84%E5%BD%B1%E5%B8%88",
				chat.getDataString());

		markerView("故宫").performClick();
		infoWindow().findViewById(R.id.play).performClick();
		play = next();
		// The priced video opens VideoListActivity3 instead, with its own id.
		assertEquals(VideoListActivity3.class.getName(), play.getComponent().getClassName());
		assertEquals(hot, play.getIntExtra("video_id", 0));
	}

	@Test
	public void aChosenSquareShowsItsOwnVideos() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		video(me, "故宫", 116.397155, 39.916345, 0);
		video(me, "外滩", 121.490317, 31.240018, 0);
		video(me, "嘉兴", 120.76, 30.75, 0); // nearest square: 杭州, 88 km from 外滩
		open(me);
		// Beijing must finish loading first, or a late answer could land after the square change.
		waitFor(() -> title().equals("北京市") && !loading());

		chooseSquare(4 + 11); // the headers, then 上海 among the squares sorted by letter
		waitFor(() -> title().equals("上海市") && !loading());
		// Only 外滩 is shown: 嘉兴 belongs to 杭州, as the note on its creation says, so 上海's load
		// leaves it out.
		assertEquals(1, markers().size());
		assertEquals("外滩", ((VideoMapBean) markers().get(0).getObject()).getVideo_label());

		chooseSquare(4 + 1); // 成都, with no video: the map stays, and the next far move reloads
		waitFor(() -> "该城市暂无视频".equals(ShadowToast.getTextOfLatestToast()) && !loading());
		// Moving back to the palace is far enough from 上海 to reload, and the title and marker show
		// that the reload ran.
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.916345, 116.397155), 15));
		waitFor(() -> title().equals("北京市") && !loading() && markerView("故宫") != null);
	}

	/** Chooses the square at the row of the square chooser that the map opens, and comes back to the map. */
	private void chooseSquare(int row) {
		controller.get().findViewById(R.id.article_square).performClick();
		// The chooser is only started by intent here, so the test builds it from that intent
		// itself.
		Intent choose = next();
		// The map is paused and stopped as it would be behind the chooser, then restarted and
		// resumed after the chooser finishes, so its resume path reads the cached choice.
		controller.pause().stop();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, choose).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.public_allcity_list);
		waitFor(() -> list.getAdapter() != null);
		// Rows count from the top of the whole list, headers included.
		list.performItemClick(null, row, 0);
		assertTrue(cities.isFinishing());
		controller.restart().resume();
	}

	@Test
	public void movingTheMapFarReloadsAroundItsCentre() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		video(me, "故宫", 116.397155, 39.916345, 0);
		video(me, "外滩", 121.490317, 31.240018, 0);
		open(me);
		waitFor(() -> title().equals("北京市") && !loading());

		// This point is about 14 km from the palace, still in Beijing, and the move starts no
		// load; the move to 上海 that follows does reload.
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.999982, 116.275461), 15));
		assertFalse(loading());
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.227203, 121.492156), 15));
		waitFor(() -> title().equals("上海市") && !loading() && markerView("外滩") != null);
		// The Beijing video is dropped, so the reload replaced the markers rather than adding to
		// them.
		assertEquals(1, markers().size());
	}

	@Test
	public void aPublishedVideoIsShownWhenTheMapComesBack() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		video(me, "故宫", 116.397155, 39.916345, 0);
		open(me);
		waitFor(() -> markers().size() == 1 && !loading());
		// Added after the map has loaded, so it can appear only through the new-intent path below.
		int published = video(me, "南站", 116.378545, 39.865195, 0);

		// VideoShareActivity after the upload: the map on the back stack gets the video
		CacheUtils.putBoolean(controller.get(), "is_from_video", true);
		// The is_from_video flag and the video_id extra are what the map receives after an upload.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity3.class).putExtra("video_id", published);
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MapActivity3.class), 0);
		// With singleTask the running map gets onNewIntent instead of a new instance, which the
		// lifecycle below depends on.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		// This order follows how Android delivers a new intent to a stopped activity: the intent
		// comes before restart and resume.
		controller.pause().stop().newIntent(intent).restart().resume();
		waitFor(() -> markers().size() == 2 && !loading());
		// The info window now shows the published video.
		assertEquals("南站", shown(infoWindow(), R.id.titile));
	}

	@Test
	public void placeSearchInTheSquareCityMovesTheMap() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		video(me, "豫园", 121.492156, 31.227203, 0);
		// The cached square name sets the city that place search uses, while the device itself is
		// located in Beijing.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "square_name", "上海");
		MapActivity3 map = open(me);
		waitFor(() -> !loading()); // nothing near the device: the map stays where it is
		try {
			map.findViewById(R.id.article_search).performClick();
			// newInstance hands back the popup already opened by the search button, which is held
			// in the static mInstance field.
			MapSearchPop pop = MapSearchPop.newInstance(map);
			assertTrue(pop.isShowing());
			View root = pop.getContentView();
			((EditText) root.findViewById(R.id.search_content)).setText("站");
			root.findViewById(R.id.search_search).performClick();
			ListView places = root.findViewById(R.id.search_listView);
			// The result list becomes visible only once the search has answered.
			waitFor(() -> places.getVisibility() == View.VISIBLE);
			assertEquals(1, places.getAdapter().getCount()); // 上海虹桥站: not 北京南站 nor 杭州东站
			places.performItemClick(null, 0, 0);
			// Picking a place closes the popup, then the map moves and loads 上海.
			assertFalse(pop.isShowing());
			waitFor(() -> title().equals("上海市") && !loading());
			assertEquals("豫园", ((VideoMapBean) markers().get(0).getObject()).getVideo_label());
		} finally {
			// The static popup outlives the activity, so it is cleared even when an assertion
			// fails, keeping it out of later tests.
			ReflectionHelpers.setStaticField(MapSearchPop.class, "mInstance", null);
		}
	}

	@Test
	public void aNewMapHasItsOwnSearchAndOutlivesTheOldOne() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		MapActivity3 old = open(me);
		waitFor(() -> !loading());
		old.findViewById(R.id.article_search).performClick();
		MapActivity3 map = openMap(me).get(); // as a published video opens the map again
		waitFor(() -> !loading());
		// The old map is finished and then destroyed through its own controller, which still
		// points at it.
		old.finish();
		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getStaticField(MapSearchPop.class, "mInstance")); // the old map's search goes with it
		assertFalse(map.isFinishing());
		map.findViewById(R.id.article_search).performClick();
		// The new popup is built on the new map's context, not on the old one's.
		assertSame(map, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		MapActivity3 map = open(registerAndLogin("13800000001", "旅人"));
		waitFor(() -> !loading());
		// The back key shows a confirm dialog instead of finishing at once.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出觅密旅行吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(map.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work behind the button, after which the map is
		// finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
	}
}
