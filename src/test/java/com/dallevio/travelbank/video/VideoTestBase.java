package com.dallevio.travelbank.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.StorageUtils;

import com.skd.androidrecording.audio.AudioRecordingThread;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/** The video jobs: a logged-in user on a device as WelcomeActivity leaves it, and the device's media player. */
abstract class VideoTestBase extends TestBase {

	@Before
	public void device() throws Exception {
		// Each test logs in as a freshly registered user.
		MDKApplication.userInfo = registerAndLogin("13800000009", "拍客");
		for (String dir : new String[]{StorageUtils.DEFAULT_IMAGE_PATH, StorageUtils.DEFAULT_TEMP_PATH,
				StorageUtils.DEFAULT_VIDEO_PATH, StorageUtils.DEFAULT_OBJECT_PATH}) {
			StorageUtils.createDir(dir); // as WelcomeActivity does at start, on a device with no earlier files
			// listFiles gives null for a folder that doesn't exist, so the folder is made first.
			// Only plain files are deleted; File.delete fails on a folder that still has files in
			// it.
			for (File f : new File(dir).listFiles()) {
				f.delete();
			}
		}
		// the host's player: every clip plays 3 s; a call in a wrong state is an error, as on a device
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	/** Waits for the app to start an activity of the given class (others started meanwhile are passed over). */
	static Intent started(Class<?> clazz) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			// The loop stops draining as soon as a match is found, so activities started after it
			// stay queued for the next call. Intents with no component are skipped.
			while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(clazz.getName())) {
					found[0] = intent;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Lets the given time pass on the device's clock. */
	static void pass(int millis) {
		// Runs the main looper's tasks that fall due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Real time for a recording (or between two taps on one button, which ignores taps 800 ms apart). */
	static void sleep(int millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	/** The mean volume (dB) of a clip's sound, by ffmpeg. */
	static double meanVolume(String clip) throws Exception {
		// "-map 0:a" fails on a clip without sound. ffmpeg then prints no mean_volume, which ends
		// in the AssertionError below.
		Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-i", clip, "-map", "0:a", "-af", "volumedetect",
				"-f", "null", "-").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[\\d.]+|-inf) dB").matcher(out);
		if (!m.find()) {
			throw new AssertionError("no sound in " + clip + ": " + out);
		}
		// Pure silence reports -inf. Mapped to -999, it falls below any threshold a test uses,
		// such as -80.
		return m.group(1).equals("-inf") ? -999 : Double.parseDouble(m.group(1));
	}

	/** A file the server stand-in serves. */
	static byte[] fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** What ffprobe tells of a clip's picture, e.g. "stream=width,height" gives "320x240". */
	static String probe(String clip, String entries) throws Exception {
		// "csv=s=x:p=0" joins the fields with "x" and drops the section name, which gives
		// "320x240".
		Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				entries, "-of", "csv=s=x:p=0", clip).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	/** A clip of two seconds with a tone, of the given picture size (e.g. "320x240"), as a camera leaves it. */
	static String clip(String size) throws Exception {
		File clip = new File(StorageUtils.DEFAULT_VIDEO_PATH, "clip_" + size + ".mp4");
		// This makes 2 s of test pattern at 10 frames per second with a sine tone. -y overwrites
		// an earlier clip of the same size.
		Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10",
				"-f", "lavfi", "-i", "sine", "-t", "2", "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
		// The output is read and dropped so that ffmpeg cannot block on a full pipe.
		p.getInputStream().readAllBytes();
		p.waitFor();
		return clip.getPath();
	}

	/** The voice recordings running. */
	static long recordings() {
		// Counts threads across the whole JVM, not only those of the current screen.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof AudioRecordingThread && t.isAlive()).count();
	}

	static String size(String clip) throws Exception {
		return probe(clip, "stream=width,height");
	}
}
