/*
 * Makes eleven small JPEG pictures with ffmpeg, registers them in the media store as gallery
 * images, then drives PicToVideoActivity2: it taps all eleven, expects the limit toast, taps next
 * and waits for the success toast. It then checks with ffprobe that the only mp4 in the temp
 * directory has ten 64x48 frames.
 */
package com.dallevio.travelbank.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.PicToVideoActivity2;
import com.dallevio.travelbank.utils.StorageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Pictures to video (PicToVideoActivity2): up to ten gallery pictures composed into an mp4. */
public class PicToVideoTest extends VideoTestBase {

	@Rule
	public TemporaryFolder camera = new TemporaryFolder();

	@Test
	public void tenChosenPicturesMakeAVideoOfTenFrames() throws Exception {
		// testsrc at one frame per second, cut to eleven frames, writes shot01.jpg through
		// shot11.jpg into the temporary folder.
		Process shots = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=1",
				"-frames:v", "11", new File(camera.getRoot(), "shot%02d.jpg").getPath()).start();
		// Exit code 0 means every picture is on disk before the loop lists the folder.
		assertEquals(0, shots.waitFor());
		for (File shot : camera.getRoot().listFiles()) { // the gallery holds eleven pictures
			ContentValues picture = new ContentValues();
			picture.put(MediaStore.Images.Media.DATA, shot.getPath());
			picture.put(MediaStore.Images.Media.DISPLAY_NAME, shot.getName());
			// DATE_ADDED is in seconds, hence the millisecond timestamp divided by 1000.
			picture.put(MediaStore.Images.Media.DATE_ADDED, shot.lastModified() / 1000);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		}
		PicToVideoActivity2 screen = Robolectric.buildActivity(PicToVideoActivity2.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.pic_grid);
		// The grid's adapter fills after setup, so the test polls until all eleven rows are there.
		waitFor(() -> grid.getAdapter().getCount() == 11);

		ListAdapter pictures = grid.getAdapter();
		// Eleven taps is one more than the ten the test expects to be kept, so the last tap should
		// be refused with a toast.
		for (int i = 0; i < 11; i++) {
			pictures.getView(i, null, grid).findViewById(R.id.image).performClick();
		}
		assertEquals("最多选择10张图片", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.pic_next).performClick();
		waitFor(() -> "合成图片成功".equals(ShadowToast.getTextOfLatestToast()));
		File[] videos = new File(StorageUtils.DEFAULT_TEMP_PATH).listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, videos.length);
		// With csv=s=x the three entries are joined as width x height x frame count.
		assertEquals("64x48x10", probe(videos[0].getPath(), "stream=width,height,nb_frames"));
	}
}
