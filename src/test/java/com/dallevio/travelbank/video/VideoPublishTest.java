/*
 * Drives the newer video flow under Robolectric. VideoChoiceActivity asks for camera and
 * microphone and starts the Qupai RecordActivity, whose clip goes to VideoAddAudioActivity for an
 * optional voice-over. VideoShareActivity then saves to the gallery, shares, and publishes with a
 * title and a place picked on MapRecorderActivity. recordAndOpenDubbing is the common start and
 * keeps the dubbing controller in a field so a test can end that screen's lifecycle later.
 */
package com.dallevio.travelbank.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.MapRecorderActivity;
import com.dallevio.travelbank.activity.VideoAddAudioActivity;
import com.dallevio.travelbank.activity.VideoChoiceActivity;
import com.dallevio.travelbank.activity.VideoShareActivity;
import com.dallevio.travelbank.config.Constants;
import com.duanqu.qupai.sdk.android.RecordActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Recording with the Qupai recorder (VideoChoice), dubbing (VideoAddAudio) and publishing (VideoShare). */
public class VideoPublishTest extends VideoTestBase {

	/**
	 * Extra keys of the platform's permission request intent; the test reads the asked names and
	 * answers with results under them.
	 */
	private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	@After
	public void forgetThumbnail() {
		// Constants.thum is static, so a thumbnail left by one test would otherwise be seen by the
		// next.
		Constants.thum = null;
	}

	/** From the map's record button: record with Qupai; the dubbing screen opens with the clip, playing. */
	private ActivityController<VideoAddAudioActivity> dubbing;

	private VideoAddAudioActivity recordAndOpenDubbing(VideoChoiceActivity choice) {
		choice.findViewById(R.id.choice_record_video).performClick();
		// The record tap starts Qupai for a result; Qupai runs with that intent until it finishes,
		// and its result goes back to the choice screen, which must then start dubbing with a
		// non-empty clip.
		ShadowActivity.IntentForResult record = shadowOf(choice).getNextStartedActivityForResult();
		Activity qupai = Robolectric.buildActivity(RecordActivity.class, record.intent).setup().get();
		waitFor(qupai::isFinishing);
		shadowOf(choice).receiveResult(record.intent, shadowOf(qupai).getResultCode(), shadowOf(qupai).getResultIntent());
		Intent dubbing = started(VideoAddAudioActivity.class);
		assertTrue(new File(dubbing.getStringExtra("path")).length() > 0);
		this.dubbing = Robolectric.buildActivity(VideoAddAudioActivity.class, dubbing).setup();
		VideoAddAudioActivity screen = this.dubbing.get();
		SurfaceView video = screen.findViewById(R.id.videoview);
		// Robolectric does not create the surface here, so every registered callback is told by
		// hand that it exists.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder); // the device shows the surface
		}
		pass(100);
		// After 100 ms the clip is playing: the video view is shown and the loading view hidden.
		assertTrue(video.getVisibility() == View.VISIBLE && screen.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		return screen;
	}

	private VideoChoiceActivity choiceWithPermissions() {
		// Both permissions are granted before the screen is built, so it asks for nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		return Robolectric.buildActivity(VideoChoiceActivity.class).setup().get();
	}

	@Test
	public void dubbingReplacesTheSoundWithTheVoiceOver() throws Exception {
		VideoAddAudioActivity screen = recordAndOpenDubbing(choiceWithPermissions());
		String clip = screen.getIntent().getStringExtra("path");
		screen.findViewById(R.id.rec_add_audio).performClick();
		// Confirming the dialog starts the voice-over while the clip plays.
		ShadowDialog.getLatestDialog().findViewById(R.id.video_confirm).performClick();
		sleep(1000); // the user speaks while the clip plays to its end
		pass(3000);
		waitFor(() -> "录音保存成功".equals(ShadowToast.getTextOfLatestToast()));

		screen.findViewById(R.id.head_next).performClick();
		Intent share = started(VideoShareActivity.class);
		String published = share.getStringExtra("path");
		// Next publishes a new file, not the recorded clip, together with a non-empty capture
		// image.
		assertTrue(!published.equals(clip) && new File(share.getStringExtra("capture")).length() > 0);
		assertTrue(meanVolume(clip) > -40); // the clip's own sound (a tone) ...
		// meanVolume returns -999 for a -inf reading, so a fully silent track passes below -80.
		assertTrue(meanVolume(published) < -80); // ... is gone: the published clip carries the (silent) voice-over
	}

	@Test
	public void leavingWhileTheVoiceOverRecordsStopsTheMicrophone() throws Exception {
		VideoAddAudioActivity screen = recordAndOpenDubbing(choiceWithPermissions());
		long before = recordings();
		screen.findViewById(R.id.rec_add_audio).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.video_confirm).performClick();
		// Exactly one recording thread starts with the voice-over.
		assertEquals(before + 1, recordings());
		// dubbing is the controller stored by recordAndOpenDubbing; ending its lifecycle must stop
		// the thread.
		dubbing.pause().stop().destroy();
		waitFor(() -> recordings() == before);
	}

	@Test
	public void firstRunAsksForTheCameraThenTheMicrophone() {
		VideoChoiceActivity choice = Robolectric.buildActivity(VideoChoiceActivity.class).setup().get();
		ShadowActivity.IntentForResult asked;
		// Each permission request is answered in turn: the asked names are granted and sent back
		// with one GRANTED result, until the screen starts no more requests.
		while ((asked = shadowOf(choice).getNextStartedActivityForResult()) != null) { // the user allows what is asked
			String[] names = asked.intent.getStringArrayExtra(PERMISSION_NAMES);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
			shadowOf(choice).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
					.putExtra(PERMISSION_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
		}
		// With the permissions granted the screen stays open, and the record button then starts
		// Qupai.
		assertTrue(!choice.isFinishing());
		choice.findViewById(R.id.choice_record_video).performClick();
		assertEquals(RecordActivity.class.getName(), shadowOf(choice).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void publishingSavesSharesAndSendsTheTitleAndThePlace() throws Exception {
		VideoAddAudioActivity dubbing = recordAndOpenDubbing(choiceWithPermissions());
		String clip = dubbing.getIntent().getStringExtra("path");
		dubbing.findViewById(R.id.head_next).performClick(); // no voice-over: the clip as recorded
		Intent next = started(VideoShareActivity.class);
		assertEquals(clip, next.getStringExtra("path"));
		VideoShareActivity share = Robolectric.buildActivity(VideoShareActivity.class, next).setup().get();

		pass(1000);
		share.findViewById(R.id.head_save).performClick();
		// Saving copies the clip byte for byte into a folder under the public DCIM directory,
		// keeping the clip's own file name.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"觅密旅行/" + new File(clip).getName());
		assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals("文件保存成功", ShadowToast.getTextOfLatestToast());
		// The copy must also be registered in the media store as a video, with the first row
		// pointing at it.
		Cursor gallery = share.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media.DATA}, null, null, null);
		assertTrue(gallery.moveToFirst() && saved.getPath().equals(gallery.getString(0)));
		gallery.close();
		pass(1000);
		share.findViewById(R.id.share_weixin).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		pass(1000);
		// Clears earlier starts so the peek below only sees what the empty-title tap would start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		share.findViewById(R.id.share_send).performClick();
		// An empty title is refused with a toast and nothing is started.
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).peekNextStartedActivity());
		((EditText) share.findViewById(R.id.share_content)).setText("长城日出");
		pass(1000);
		share.findViewById(R.id.share_send).performClick();
		// With a title, sending asks for a place; the map screen's confirm result is kept so its
		// address and latitude can be compared with what the server stores.
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		Activity place = Robolectric.buildActivity(MapRecorderActivity.class, pick.intent).setup().get();
		pass(100);
		place.findViewById(R.id.map_recorder_confirm).performClick();
		Intent chosen = shadowOf(place).getResultIntent();
		shadowOf(share).receiveResult(pick.intent, shadowOf(place).getResultCode(), chosen);
		Intent home = started(MapActivity3.class);
		assertEquals("上传视频成功", ShadowToast.getTextOfLatestToast());

		// The first article entry must carry the typed title as both label and description.
		JSONObject video = JSON.parseArray(call("getArticleVideoList", "page", 1, "pageSize", 10).getString("message")).getJSONObject(0);
		assertEquals(video.getIntValue("id"), home.getIntExtra("video_id", 0));
		assertEquals("长城日出", video.getString("label"));
		assertEquals("长城日出", video.getString("descriptions"));
		assertEquals(chosen.getStringExtra("Address"), video.getString("videoLocation"));
		// lat comes back as text and is parsed, then compared within 1e-6.
		assertEquals(chosen.getDoubleExtra("Latitude", 0), Double.parseDouble(video.getString("lat")), 1e-6);
		// E.g. a videourl ending in /v/abc.mp4?t=1 gives abc; the file fetched from BASE under
		// files/ with that id must equal the recorded clip.
		String id = video.getString("videourl").replaceAll(".*/v/(\\w+)\\.mp4.*", "$1"); // the Qupai cloud's id
		assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), fetch(BASE + "files/" + id + ".mp4"));
	}
}
