/*
 * Exercises the IM library's hooks as the app installs them, feeding received messages, pushes and
 * kick-offs through RongIM's static entry points. Notifications, started intents and toasts are
 * read from Robolectric's shadows. MDKApplication's static fields carry state between the app and
 * the test: userInfo, connectRongSuccess, mConversitionList and the private mMsgCount. Tests that
 * need a live connection call connect first, and the after-hook empties mConversitionList so no
 * list recorded as open carries into the next test.
 */
package com.dallevio.travelbank.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.ConversationListActivity;
import com.dallevio.travelbank.activity.LocationActivity;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.PreviewPhotoActivity;
import com.dallevio.travelbank.activity.SubConversationListActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

/** The IM's hooks as RongCloudUtils installs them: notifications, kick-off, user info, location, camera. */
public class ImTest extends TestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void leaveNoListOpen() {
		MDKApplication.mConversitionList.clear();
	}

	private List<Notification> notifications() {
		// Read afresh on each call, so a later check sees notifications posted since.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void hear(String text) {
		// Every message comes from sender 7 as a private text, so all of them land in one
		// conversation.
		RongIM.receiveMessage(Message.obtain("7", ConversationType.PRIVATE, TextMessage.obtain(text)));
	}

	/** Connects the IM for the logged-in user as LoginActivity does after a login. */
	static void connect(UserAccountInfo me) {
		MDKApplication.userInfo = me;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Connects with the user's token, a LoginActivity as the context and MapActivity3 as the
		// class argument; connectRongSuccess turning true marks the end.
		MDKApplication.getInstance().getRongCloud().connect(me.getToken(), login, MapActivity3.class, false);
		waitFor(() -> MDKApplication.connectRongSuccess);
	}

	/** The conversation page the IM opens for a private chat with the user. */
	private ActivityController<ConversationActivity> chatWith(UserAccountInfo user) {
		// startPrivateChat needs an activity to start from; this plain one exists only to capture
		// the intent it starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RongIM.getInstance().startPrivateChat(host, String.valueOf(user.getId()), "会话");
		return Robolectric.buildActivity(ConversationActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	/** The rows of the IM's conversation list on the page: each one's title and latest message. */
	static List<String> conversationRows(Activity page) {
		ViewGroup list = (ViewGroup) page.findViewById(R.id.conversation_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Each row's first two children are read as title and latest message and joined with a
			// colon, e.g. a row for sender 7 begins with 7:.
			rows.add(((TextView) row.getChildAt(0)).getText() + ":" + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	private static View button(ConversationActivity page, String text) {
		ViewGroup layout = (ViewGroup) page.findViewById(android.R.id.content);
		layout = (ViewGroup) layout.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Every child of the page's content layout is cast to TextView; null means no child
			// shows the text yet, which callers poll on.
			if (((TextView) layout.getChildAt(i)).getText().toString().equals(text)) {
				return layout.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void aReceivedMessageNotifiesAndCountsUnlessTheListIsOpen() {
		hear("你好");
		// With no list page open, a message posts one notification whose intent carries the
		// conversation-list URI, and the counter rises to 1.
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("rong://com.dallevio.travelbank/conversationlist", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertEquals(1, (int) ReflectionHelpers.getField(MDKApplication.getInstance(), "mMsgCount"));

		ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class).setup();
		hear("还在吗");
		// With the list page resumed, the message shows in the list and no new notification text
		// appears, yet the counter still rises to 2.
		assertEquals(Arrays.asList("7:还在吗"), conversationRows(list.get()));
		assertEquals("你好", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, (int) ReflectionHelpers.getField(MDKApplication.getInstance(), "mMsgCount"));
		list.pause();
		// Once the list page is paused, messages notify again, and the notification shows the
		// newest text.
		hear("在吗");
		assertEquals("在吗", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theSubListStaysQuietAfterAPause() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.dallevio.travelbank/subconversationlist"));
		assertEquals(SubConversationListActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<SubConversationListActivity> sub = Robolectric.buildActivity(SubConversationListActivity.class, intent).setup();
		// The sub list resolves from its rong URI; after a pause and a resume, a message arriving
		// while it is open posts no notification.
		sub.pause().resume();
		hear("你好");
		assertTrue(notifications().isEmpty());
		sub.pause();
	}

	@Test
	public void aPushNotifiesAndOpensTheConversationList() {
		RongIM.receivePush(new PushNotificationMessage("有新消息"));
		assertEquals(1, notifications().size()); // the app's own, in place of the IM's
		Notification n = notifications().get(0);
		assertEquals("有新消息", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Unlike a message's notification, which carries a rong URI, this one names
		// ConversationListActivity as its component.
		assertEquals(ConversationListActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void beingKickedOffGoesToLogin() throws Exception {
		connect(registerAndLogin("13800000001", "旅人"));
		// Clears what the login and connect already started, so the next intent read is the
		// kick-off's.
		shadowOf(app).clearNextStartedActivities();
		RongIM.kickOff();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theChatNamesThePeerFromTheServerAndSendsALocation() throws Exception {
		connect(registerAndLogin("13800000001", "旅人"));
		UserAccountInfo peer = registerAndLogin("13800000002", "摄影师");
		ConversationActivity page = chatWith(peer).get();
		// The peer's name is not known when the page opens, so the test waits for a button showing
		// it.
		waitFor(() -> button(page, "摄影师") != null);
		button(page, "摄影师").performClick();
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(UserInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(peer.getId(), profile.getIntExtra("comment_id", 0));

		AMapUtil.getInstance().start();
		// A map position is awaited before the location button is clicked; after sending, the page
		// is expected to show a button with the place name.
		waitFor(() -> AMapUtil.getInstance().getMapBean() != null);
		button(page, "位置").performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
		Activity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
		location.findViewById(R.id.location_send).performClick();
		assertTrue(location.isFinishing());
		assertNotNull(button(page, "北京市"));
	}

	@Test
	public void aPhotoThatCannotBeSavedForSendingIsNotSent() throws Exception {
		connect(registerAndLogin("13800000001", "旅人"));
		File photo = new File(app.getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		File images = new File(StorageUtils.DEFAULT_IMAGE_PATH); // the storage holds a file where the folder goes
		if (images.exists()) {
			// Reverse path order deletes children before their parents, so the whole tree goes and
			// a plain file can take its place.
			Files.walk(images.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		// The non-short-circuit | runs both calls, and the assert passes if either returns true;
		// mkdirs returns false when the parent already exists.
		assertTrue(images.getParentFile().mkdirs() | images.createNewFile());
		try {
			Intent preview = new Intent(app, PreviewPhotoActivity.class).putExtra("photo", photo.getPath())
					.putExtra("id", "2").putExtra("type", ConversationType.PRIVATE.toString());
			Activity page = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
			page.findViewById(R.id.btn_photo_send).performClick();
			assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
			// Gives any background send time to run and drains the main looper, so an empty sent
			// list means nothing was sent, not that nothing was sent yet.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(RongIM.getInstance().getRongIMClient().getSentMessages().isEmpty());
			assertFalse(page.isFinishing());
		} finally {
			// Removes the blocking file so later tests can create the image folder.
			images.delete();
		}
	}

	@Test
	public void theCameraPluginPreviewsAndSendsThePhoto() throws Exception {
		connect(registerAndLogin("13800000001", "旅人"));
		UserAccountInfo peer = registerAndLogin("13800000002", "摄影师");
		ConversationActivity page = chatWith(peer).get();
		button(page, "拍照").performClick();
		// The plugin starts ACTION_IMAGE_CAPTURE for a result; its EXTRA_OUTPUT file is the path
		// the preview later receives.
		Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) { // the camera app writes the photo
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);

		// The preview is read from the application's shadow rather than the page's, so it is
		// started through the application.
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(photo.getPath(), preview.getStringExtra("photo"));
		Activity previewPage = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
		previewPage.findViewById(R.id.btn_photo_send).performClick();
		List<Message> sent = RongIM.getInstance().getRongIMClient().getSentMessages();
		// The send completes after the click returns; the test waits until exactly one message is
		// recorded and the preview page finishes.
		waitFor(() -> sent.size() == 1 && previewPage.isFinishing());
		assertEquals(String.valueOf(peer.getId()), sent.get(0).getTargetId());
		assertEquals(ConversationType.PRIVATE, sent.get(0).getConversationType());
		// The sent image's remote URI points to a non-empty file.
		assertTrue(new File(((ImageMessage) sent.get(0).getContent()).getRemoteUri().getPath()).length() > 0);
	}
}
