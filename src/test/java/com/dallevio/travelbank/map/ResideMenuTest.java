/*
 * Checks the side menu shown on the map and on the post list: the user's name, the star image that
 * follows from one rating, and the screen that each item opens. The map's record and dot buttons
 * are checked as well. Both tests share checkMenu, which taps the menu's children from index 3 in
 * the order of MENU and reads each started intent in turn.
 */
package com.dallevio.travelbank.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.AddressBookActivity;
import com.dallevio.travelbank.activity.ArticleListActivity;
import com.dallevio.travelbank.activity.ArticleListActivity2;
import com.dallevio.travelbank.activity.ConversationListActivity;
import com.dallevio.travelbank.activity.FeedbackActivity;
import com.dallevio.travelbank.activity.MyPubActivity;
import com.dallevio.travelbank.activity.SettingActivity;
import com.dallevio.travelbank.activity.SystemMsgActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.activity.VideoChoiceActivity;
import com.dallevio.travelbank.activity.WalletActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The side menu (on the map and on the post list) and the map's own buttons. */
public class ResideMenuTest extends TestBase {

	/**
	 * Expected screens in the order of the menu's children, starting at child 3.
	 */
	private static final Class<?>[] MENU = {ConversationListActivity.class, SystemMsgActivity.class, AddressBookActivity.class,
			WalletActivity.class, MyPubActivity.class, SettingActivity.class, FeedbackActivity.class};

	private UserAccountInfo rated() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		UserAccountInfo other = registerAndLogin("13800000002", "驴友");
		call("addCommentInfo", "fromUserId", other.getId(), "toUserId", me.getId(), "comment", "靠谱");
		return registerAndLogin("13800000001", "旅人");
	}

	/** Each item opens its screen (the conversation list through the IM's rong:// page). */
	private void checkMenu(Activity activity, UserAccountInfo me) {
		// The first three children come before the items, hence the offset of 3 below.
		LinearLayout menu = (LinearLayout) activity.findViewById(R.id.reside_menu_layout);
		assertEquals("旅人", ((TextView) menu.findViewById(R.id.menu_uname)).getText().toString());
		ImageView star = (ImageView) menu.findViewById(R.id.menu_star);
		// One rating gives the star_1 image.
		assertEquals(R.drawable.star_1, shadowOf(star.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < MENU.length; i++) {
			menu.getChildAt(3 + i).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next.getComponent() == null) {
				next.setComponent(activity.getPackageManager().resolveActivity(next, 0).getComponentInfo().getComponentName());
			}
			assertEquals(MENU[i].getName(), next.getComponent().getClassName());
		}
		// The avatar opens my own profile, with my id as comment_id.
		menu.findViewById(R.id.menu_userAvatar).performClick();
		Intent head = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInformationActivity.class.getName(), head.getComponent().getClassName());
		assertEquals(me.getId(), head.getIntExtra("comment_id", 0));
	}

	@Test
	public void theMapsMenuAndButtons() throws Exception {
		UserAccountInfo me = rated();
		Activity map = MapActivity3Test.openMap(me).get();
		waitFor(() -> !MapActivity3Test.loading());
		checkMenu(map, me);

		// The record button opens VideoChoiceActivity and the dot opens ArticleListActivity2.
		map.findViewById(R.id.map_recorder).performClick();
		assertEquals(VideoChoiceActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		map.findViewById(R.id.map_dot).performClick();
		assertEquals(ArticleListActivity2.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePostListsMenu() throws Exception {
		UserAccountInfo me = rated();
		// The post list is built directly, so the user has to be set here before the build.
		MDKApplication.userInfo = me;
		checkMenu(Robolectric.buildActivity(ArticleListActivity.class).setup().get(), me);
	}
}
