/*
 * Robolectric tests of a post's page, run against the server behind TestBase's call helper.
 * postWithComment seeds a post with a paid reward, two uploaded pictures and one comment. open
 * builds the page as a chosen user, with the extras a feed row passes. The page's list holds a
 * pull header, the post header, the comments newest first, and a footer, so rows and row shift
 * comment indexes past those fixed rows. Tests tap views and dialogs, then use waitFor until the
 * server round trips show.
 */
package com.dallevio.travelbank.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.InvitationDetailActivity;
import com.dallevio.travelbank.activity.PhotoViewActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.CacheUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import javax.imageio.ImageIO;

/** A post's page (InvitationDetailActivity). */
public class InvitationDetailTest extends TestBase {

	/**
	 * Writes the post, so only this user may delete it or adopt a comment.
	 */
	private UserAccountInfo author;
	/**
	 * Writes the one seeded comment and is paid the reward once that comment is adopted.
	 */
	private UserAccountInfo reader;
	/**
	 * Set to 1 after sending, on the premise that the first post on the server gets id 1.
	 */
	private int postId;

	/** The author's post with a reward of 3 yuan (paid, its order made) and two pictures; the reader commented. */
	private void postWithComment() throws Exception {
		author = registerAndLogin("13800000001", "作者");
		reader = registerAndLogin("13800000002", "读者");
		// Two pictures, as the comma-separated URL list that sendInvitation takes.
		String pics = upload() + "," + upload();
		// With a reward, the server answers the new order number in message, and createOrder then
		// records the order for those 3 yuan.
		String orderNo = call("sendInvitation", "fileUrls", pics, "address", "", "squareId", 56, "typeId", 1,
				"userId", author.getId(), "typeName", "问答", "content", "哪里吃烤鸭", "money", 3, "label", "问答")
				.getString("message");
		postId = 1;
		call("createOrder", "userId", author.getId(), "money", "3", "orderNo", orderNo);
		call("commentForInvitation", "content", "全聚德", "userId", reader.getId(), "articleId", postId);
	}

	/** A picture uploaded to the server, as InvitationSend uploads it; answers its URL. */
	private static String upload() throws Exception {
		// An 8 by 8 black PNG made in memory, so the upload needs no file on disk.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "uploadFiles").openConnection();
		c.setDoOutput(true);
		// A hand-built multipart body with boundary b0 and one part named files.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		// The body is closed before the response is read. getInputStream then sends the request
		// and returns the server's JSON.
		try (OutputStream out = c.getOutputStream()) {
			out.write("--b0\r\nContent-Disposition: form-data; name=\"files\"; filename=\"p.png\"\r\n\r\n".getBytes("UTF-8"));
			out.write(png.toByteArray());
			out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The server answers the stored picture's URL in message.
			return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("message");
		}
	}

	/** Opened from the feed as its row does. */
	private InvitationDetailActivity open(UserAccountInfo as) {
		// Set before the activity is built, so the page acts as this user from its first request.
		MDKApplication.userInfo = as;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationDetailActivity.class)
				.putExtra("invitation_id", postId).putExtra("invitation_name", "作者");
		return Robolectric.buildActivity(InvitationDetailActivity.class, intent).setup().get();
	}

	private static ListView comments(InvitationDetailActivity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.pullToListview)).getRefreshableView();
	}

	/** Comment rows shown (after the pull header and the post's header, before the footer). */
	private static int rows(InvitationDetailActivity page) {
		// With one comment the adapter counts 4, and 4 - 3 = 1.
		return comments(page).getAdapter().getCount() - 3;
	}

	private static View row(InvitationDetailActivity page, int i) {
		ListView list = comments(page);
		// Comment i sits at adapter position i + 2, below the pull header and the post header.
		return list.getAdapter().getView(i + 2, null, list);
	}

	private static String text(InvitationDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Taps a comment row, then the reply or delete of its sheet. */
	private static void onComment(InvitationDetailActivity page, int i, int button) {
		comments(page).performItemClick(row(page, i), i + 2, 0);
		// The sheet the row tap just opened is the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void readerSeesPicturesLikesSharesAndComments() throws Exception {
		postWithComment();
		InvitationDetailActivity page = open(reader);
		// Waiting on the like count as well makes sure the post header has loaded, not just the
		// comments.
		waitFor(() -> rows(page) == 1 && text(page, R.id.invitation_detail_guanzhu).equals("0"));
		assertEquals("作者", text(page, R.id.invitation_title));
		// The type name 问答 is shown with a space between its two characters.
		assertEquals("问 答", text(page, R.id.invitation_detail_type));
		assertEquals("￥3", text(page, R.id.invitation_detail_jiangli));
		// Square 56, chosen when the post was sent, shows as 北京.
		assertEquals("北京", text(page, R.id.invitation_detail_location));
		assertEquals("全聚德", text(row(page, 0), R.id.item_invitation_detail_content));

		// the second picture opens the photo pages there
		ViewGroup pics = (ViewGroup) page.findViewById(R.id.home_pic_layout);
		pics.getChildAt(1).performClick();
		Intent photos = shadowOf(page).getNextStartedActivity();
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Both pictures go to the viewer, which opens at the tapped one, index 1.
		assertEquals(1, pager.getCurrentItem());

		// a long press saves the picture to the gallery folder
		pics.getChildAt(0).performLongClick();
		// The positive button confirms the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
		File travel = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "travel");
		// The save creates the travel folder under Pictures. listFiles answers null if the folder
		// is missing, and requireNonNull turns that into a failure.
		File[] saved = Objects.requireNonNull(travel.listFiles());
		assertEquals(1, saved.length);
		// The saved file must also be recorded as an image in DeviceMedia, with its path in the
		// DATA column.
		assertEquals(saved[0].getPath(), DeviceMedia.rows.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));

		page.findViewById(R.id.invitation_detail_right3).performClick();
		// The reader's like raises the count from 0 to 1.
		waitFor(() -> text(page, R.id.invitation_detail_guanzhu).equals("1"));

		page.findViewById(R.id.invitation_detail_right1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shared_weixin).performClick();
		// Sharing through the shared_weixin choice must end with the success toast.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) page.findViewById(R.id.invitation_detail_comment)).setText("便宜坊也行");
		page.findViewById(R.id.invitation_detail_send).performClick();
		// The new comment makes two.
		waitFor(() -> rows(page) == 2);
		onComment(page, 0, R.id.invitation_reply);
		typeInDialog("谢谢");
		waitFor(() -> rows(page) == 3);
		// Row 0 is now the reply. The reader replied to their own newest comment, so both names
		// are 读者.
		assertEquals("读者 回复 读者: 谢谢", text(row(page, 0), R.id.item_invitation_detail_content));

		onComment(page, 1, R.id.invitation_del);
		waitFor(() -> rows(page) == 2);
		// Row 1, 便宜坊也行, is deleted. The reply stays at row 0 and 全聚德 moves up to row 1.
		assertEquals("全聚德", text(row(page, 1), R.id.item_invitation_detail_content));
		JSONObject onServer = call("getInvitationDetail", "articleId", postId, "userId", reader.getId());
		// The server counts the two comments left and the one like.
		assertEquals(2, JSONObject.parseObject(onServer.getString("message")).getIntValue("cmmtCount"));
		assertEquals(1, JSONObject.parseObject(onServer.getString("message")).getIntValue("likeCount"));
	}

	@Test
	public void aPictureThatCannotBeDownloadedIsNotSaved() throws Exception {
		// The post names a file the server does not have and carries a reward of 0, so no order is
		// made for it.
		author = registerAndLogin("13800000001", "作者");
		call("sendInvitation", "fileUrls", BASE + "files/gone.png", "address", "", "squareId", 56, "typeId", 1,
				"userId", author.getId(), "typeName", "问答", "content", "哪里吃烤鸭", "money", 0, "label", "问答");
		postId = 1;
		InvitationDetailActivity page = open(author);
		// The picture strip may not exist until the post loads, hence the null check before
		// counting.
		waitFor(() -> page.findViewById(R.id.home_pic_layout) != null
				&& ((ViewGroup) page.findViewById(R.id.home_pic_layout)).getChildCount() == 1);
		ViewGroup pics = (ViewGroup) page.findViewById(R.id.home_pic_layout);
		pics.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "保存图片失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast, the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void onlyTheirOwnersDeleteAndAdopt() throws Exception {
		postWithComment();
		// The author's comment is posted last, so it is row 0 and the reader's comment is row 1.
		call("commentForInvitation", "content", "作者自己说", "userId", author.getId(), "articleId", postId);
		InvitationDetailActivity page = open(reader);
		waitFor(() -> rows(page) == 2);
		page.findViewById(R.id.invitation_detail_delete).performClick();
		assertEquals("该帖子不是你发送的，暂不能删除该帖子。", ShadowToast.getTextOfLatestToast());
		onComment(page, 0, R.id.invitation_del);   // the author's comment
		assertEquals("该评论不是你发送的，暂不能删除该评论。", ShadowToast.getTextOfLatestToast());
		row(page, 1).findViewById(R.id.adopt_take).performClick();
		assertEquals("该帖不是您发布的，暂不能采纳评论", ShadowToast.getTextOfLatestToast());
		// None of the refused taps changed the list.
		assertEquals(2, rows(page));
	}

	@Test
	public void authorAdoptsACommentPaysTheRewardAndDeletesThePost() throws Exception {
		postWithComment();
		InvitationDetailActivity page = open(author);
		waitFor(() -> rows(page) == 1 && text(page, R.id.invitation_detail_guanzhu).equals("0"));
		// The author adopts the reader's comment, which pays the reward.
		row(page, 0).findViewById(R.id.adopt_take).performClick();
		// Polls the reader's balance until the 3 yuan arrive. call throws checked exceptions,
		// which the lambda has to wrap.
		waitFor(() -> {
			try {
				return call("getMoneyList", "userId", reader.getId(), "page", 1, "pageSize", 10)
						.getJSONObject("message").getDoubleValue("remainAmount") == 3;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A post adopts only one comment, so the second tap is refused.
		row(page, 0).findViewById(R.id.adopt_take).performClick();
		assertEquals("该帖子已采纳过评论", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.invitation_detail_delete).performClick();
		// A successful delete closes the page.
		waitFor(page::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The delete also leaves the is_from_city flag set in the cache.
		assertTrue(CacheUtils.getBoolean(page, "is_from_city", false));
		// The server answers result 1 when asked for the deleted post.
		assertEquals(1, call("getInvitationDetail", "articleId", postId, "userId", 0).getIntValue("result"));
	}
}
