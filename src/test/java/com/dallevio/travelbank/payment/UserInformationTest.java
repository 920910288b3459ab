/*
 * Tests the profile screen in two modes, picked by "comment_id". For one's own id, fields are
 * chosen from lists or typed, and a new avatar is picked, cropped and uploaded before saving. The
 * saved values are then read back from the server and from MDKApplication.userInfo. For another
 * user's id the fields are read-only, and the screen offers a chat, an invitation, an evaluation
 * and an Alipay-paid tip. Photo steps are driven through ShadowActivity, by reading the
 * started-for-result intents and feeding back results.
 */
package com.dallevio.travelbank.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The profile: one's own edited and saved (from the side menu's head), another's: chat, invite, tip, evaluate. */
public class UserInformationTest extends PaymentTestBase {

	/**
	 * Passing the logged-in user's own id gives the editable profile with its save bar.
	 */
	private UserInformationActivity profileOf(int userId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class);
		return open(UserInformationActivity.class, i.putExtra("comment_id", userId));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a choice list with its button and picks a row. */
	private static void choose(Activity a, int button, int row) {
		a.findViewById(button).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
		list.performItemClick(null, row, row);
	}

	/**
	 * source is the id of the gallery or camera entry in the popup that the head tap opens.
	 */
	private static void pickPhoto(Activity a, int source) {
		a.findViewById(R.id.user_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
	}

	@Test
	public void ownProfileEditedWithANewAvatarAndSaved() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH);
		UserInformationActivity p = profileOf(me.getId());
		// Waiting for the loaded profile before acting on it.
		waitFor(() -> "男".equals(text(p, R.id.gender_edit)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.user_bottom_layout_save).getVisibility());

		ShadowActivity shadow = shadowOf(p);
		pickPhoto(p, R.id.add_photo_choice);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery's answer is a content URI, and the screen is expected to start a crop on
		// that same URI.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("content://media/external/images/1", crop.intent.getData().toString());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An 8×8 JPEG is written where the crop was told to put its output, so the screen has a
		// picture to upload.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// Rows map to saved values as checked below: gender row 1 saves 0, vocation row 2 saves
		// IT, skill row 0 saves 摄影.
		choose(p, R.id.gender_button, 1);
		choose(p, R.id.vocation_button, 2);
		choose(p, R.id.address_button, 6); // 其他: typed in
		// Choosing that row hides the button and leaves the address field to type in.
		assertEquals(View.GONE, p.findViewById(R.id.address_button).getVisibility());
		((EditText) p.findViewById(R.id.address_edit)).setText("大理");
		choose(p, R.id.skill_button, 0);
		((EditText) p.findViewById(R.id.goHas_edit)).setText("西藏");
		((EditText) p.findViewById(R.id.goWant_edit)).setText("新疆");
		do { // saving waits for the avatar's upload
			// 850 ms keeps each save tap more than 0.8 s from the last, and the loop repeats while
			// the toast reports the upload as still running.
			Thread.sleep(850);
			shadowOf(Looper.getMainLooper()).idle();
			p.findViewById(R.id.user_save).performClick();
		} while ("头像上传中。。。".equals(toast()));
		waitFor(p::isFinishing);

		// The profile is read back from the server to check what the save sent.
		JSONObject saved = JSON.parseObject(call("getUserInfo", "userId", me.getId()).getString("message"));
		assertEquals(0, saved.getIntValue("gender"));
		assertEquals("IT", saved.getString("vocation"));
		assertEquals("大理", saved.getString("address"));
		assertEquals("摄影", saved.getString("skill"));
		assertEquals("西藏", saved.getString("been"));
		assertEquals("新疆", saved.getString("wantToGo"));
		// The uploaded avatar's URL lies under the server's files path, and the app's current user
		// is updated to the same URL.
		assertTrue(saved.getString("picturesmall").startsWith(BASE + "files/"));
		assertEquals(saved.getString("picturesmall"), MDKApplication.userInfo.getPicturesmall());
	}

	@Test
	public void anAvatarUploadThatFailsLeavesSavingOpen() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH);
		UserInformationActivity p = profileOf(me.getId());
		waitFor(() -> "男".equals(text(p, R.id.gender_edit)));
		ShadowActivity shadow = shadowOf(p);
		pickPhoto(p, R.id.add_photo_choice);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// Deleting the crop's output file leaves no picture for the screen to upload.
		new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent()); // the crop wrote no picture: no upload

		choose(p, R.id.vocation_button, 2);
		choose(p, R.id.address_button, 0);
		choose(p, R.id.skill_button, 0);
		// Keeps the save tap more than 0.8 s after the taps before it.
		Thread.sleep(850);
		p.findViewById(R.id.user_save).performClick();
		waitFor(p::isFinishing);
		// Saving went ahead without an avatar upload.
		assertEquals("IT", JSON.parseObject(call("getUserInfo", "userId", me.getId()).getString("message")).getString("vocation"));
	}

	@Test
	public void cameraPhotoIsCroppedFromWhereTheCameraSavedIt() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH);
		UserInformationActivity p = profileOf(me.getId());
		ShadowActivity shadow = shadowOf(p);
		pickPhoto(p, R.id.add_photo_camra);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// EXTRA_OUTPUT is where the camera was told to save the photo.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's result carries no data, so the screen must crop from the URI it gave the
		// camera.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The crop it then starts uses that same URI.
		assertEquals(photo, shadow.getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void anotherProfileChatInviteAndEvaluate() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		call("upLoadingInformation", "userId", other.getId(), "avatar", "", "gender", 0, "vocation", "教师", "address", "上海",
				"skill", "导游", "been", "西藏", "wantToGo", "新疆");
		UserInformationActivity p = profileOf(other.getId());
		// Waiting for the other user's data to load before checking it.
		waitFor(() -> "教师".equals(text(p, R.id.vocation_edit)));
		assertEquals("乙", text(p, R.id.header_title));
		// Gender 0, set above, is shown as 女.
		assertEquals("女", text(p, R.id.gender_edit));
		// Fields of another user's profile cannot be edited.
		assertFalse(p.findViewById(R.id.vocation_edit).isEnabled());

		p.findViewById(R.id.user_reward).performClick();
		Intent chat = shadowOf(p).getNextStartedActivity();
		// On another user's profile, user_reward starts a chat whose URI has targetId set to that
		// user's id.
		assertEquals(String.valueOf(other.getId()), chat.getData().getQueryParameter("targetId"));

		p.findViewById(R.id.user_invite).performClick();
		typeInDialog(p, "mRewardDialog", "周末一起爬山");
		waitToast("约请已发送");
		// The invitation is searched for among the other user's system messages.
		String msgs = call("findSystemMsg", "userId", other.getId(), "type", -1, "page", 1, "pageSize", 0).getString("message");
		assertTrue(msgs, msgs.contains("周末一起爬山"));

		((EditText) p.findViewById(R.id.user_comment)).setText("靠谱");
		p.findViewById(R.id.user_send).performClick();
		ListView evaluations = (ListView) p.findViewById(R.id.user_evaluation_list);
		waitFor(() -> evaluations.getAdapter().getCount() == 1);
		// The row is built from the adapter to check that the author shown is the logged-in user.
		View row = evaluations.getAdapter().getView(0, null, evaluations);
		assertEquals("甲", text(row, R.id.item_user_name));
		assertEquals("靠谱", text(row, R.id.item_user_content));
	}

	@Test
	public void tipPaidByAlipayReachesTheUser() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		UserInformationActivity p = profileOf(other.getId());
		// Set before the tap so Alipay reports this status; the 5 typed below reaches the other
		// user's balance.
		PayTask.setNextResultStatus("9000");
		p.findViewById(R.id.user_pay).performClick();
		typeInDialog(p, "mPayDialog", "5");
		waitToast("奖他成功");
		assertEquals(5.0, balance(other.getId()), 0);
	}

	@Test
	public void tipNotPaidReachesNoOne() throws Exception {
		login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		UserInformationActivity p = profileOf(other.getId());
		p.findViewById(R.id.user_pay).performClick();
		// A non-numeric amount is refused before any payment starts.
		typeInDialog(p, "mPayDialog", "五元");
		assertEquals("金额格式不正确", toast());
		// Waits past the 0.8 s during which a new confirm tap is ignored.
		Thread.sleep(800);
		typeInDialog(p, "mPayDialog", "5");
		// No Alipay status was set, so this payment fails and nothing is credited.
		waitToast("支付失败");
		assertEquals(0.0, balance(other.getId()), 0);
	}
}
