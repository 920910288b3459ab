/*
 * Tests tipping chat members end to end against the test server. users() registers three people
 * and logs in the first. rewardAmong opens the screen with their ids, and reward taps the chosen
 * avatars, an amount, a pay method and the reward button. assertResult reads the finished screen's
 * result, and balance reads each user's server balance. Paying by balance moves money from the
 * payer to each chosen member. The Alipay and WeChat paths credit members only when the payment
 * reports success.
 */
package com.dallevio.travelbank.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.RongRewardActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Tipping chat members ("奖TA"): members from the server, chosen members and amount, paid by balance, Alipay or WeChat. */
public class RongRewardTest extends PaymentTestBase {

	/**
	 * Set by users() at the start of each test, before any screen is opened.
	 */
	private UserAccountInfo me, b, c;

	/**
	 * The ids go in the "reward_member" extra and include the logged-in user.
	 */
	private RongRewardActivity rewardAmong(UserAccountInfo... members) throws Exception {
		ArrayList<String> ids = new ArrayList<>();
		for (UserAccountInfo m : members) {
			ids.add(String.valueOf(m.getId()));
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RongRewardActivity.class);
		RongRewardActivity r = open(RongRewardActivity.class, i.putStringArrayListExtra("reward_member", ids));
		ViewGroup grid = (ViewGroup) r.findViewById(R.id.reward_gridview);
		waitFor(() -> { // not oneself; the grid is laid out on the next frame
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The grid leaves out the logged-in user, so three ids give two cells; idling the main
			// looper 20 ms on each try lets the grid's posted layout run.
			return grid.getChildCount() == members.length - 1;
		});
		settle(); // and the balance
		return r;
	}

	private void users() throws Exception {
		me = login("13800000001", "甲");
		b = user("13800000002", "乙");
		c = user("13800000003", "丙");
	}

	/** Taps the avatars of the named members, an amount and a way to pay, then 奖TA. */
	private static void reward(RongRewardActivity r, int amount, int payLayout, String... names) {
		ViewGroup grid = (ViewGroup) r.findViewById(R.id.reward_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// Cells are matched by the shown name, so names passed in must be those registered in
			// users().
			if (Arrays.asList(names).contains(((TextView) cell.findViewById(R.id.item_reward_uname)).getText().toString())) {
				cell.findViewById(R.id.item_reward_userAvatar).performClick();
			}
		}
		// amount and payLayout are view ids, e.g. R.id.reward_money_3 for 3 to each chosen member.
		r.findViewById(amount).performClick();
		r.findViewById(payLayout).performClick();
		r.findViewById(R.id.reward_reward).performClick();
	}

	private static void assertResult(RongRewardActivity r, int money, String... names) {
		// The screen finishes once paid, and its result carries the chosen names and the amount
		// per member.
		waitFor(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Intent data = shadowOf(r).getResultIntent();
		assertEquals(Arrays.asList(names), data.getStringArrayListExtra("reward_names"));
		// A missing extra reads as 0, so it fails unless the expected money is 0.
		assertEquals(money, data.getIntExtra("reward_money", 0));
	}

	@Test
	public void balancePaysEachChosenMember() throws Exception {
		users();
		topUp(me.getId(), 10);
		RongRewardActivity r = rewardAmong(me, b, c);
		reward(r, R.id.reward_money_3, R.id.reward_balance_layout, "乙", "丙");
		assertResult(r, 3, "乙", "丙");
		// 10 topped up, minus 3 to each of two members: 10 - 2 × 3 = 4.
		assertEquals(4.0, balance(me.getId()), 0);
		assertEquals(3.0, balance(b.getId()), 0);
		assertEquals(3.0, balance(c.getId()), 0);
	}

	@Test
	public void noMemberOrTooLittleBalanceIsRefusedBeforePaying() throws Exception {
		users();
		topUp(me.getId(), 5);
		RongRewardActivity r = rewardAmong(me, b, c);
		// No avatar is tapped, so no one is chosen.
		reward(r, R.id.reward_money_3, R.id.reward_balance_layout);
		assertEquals("奖励人数至少为1个", toast());
		Thread.sleep(800); // taps within 0.8 s of the last are ignored
		reward(r, R.id.reward_money_3, R.id.reward_balance_layout, "乙", "丙");
		// A balance of 5 is below the 2 × 3 = 6 needed.
		assertEquals("余额不足，请先充值。", toast());
		// Neither refusal took any money.
		assertEquals(5.0, balance(me.getId()), 0);
	}

	@Test
	public void alipayPaidRewardsEveryChosenMember() throws Exception {
		users();
		RongRewardActivity r = rewardAmong(me, b, c);
		// Set before the tap so the next Alipay call reports this status, which this test treats
		// as paid.
		PayTask.setNextResultStatus("9000");
		reward(r, R.id.reward_money_1, R.id.reward_alipay_layout, "乙", "丙");
		assertResult(r, 1, "乙", "丙");
		assertEquals(1.0, balance(b.getId()), 0);
		assertEquals(1.0, balance(c.getId()), 0);
	}

	@Test
	public void alipayNotPaidRewardsNoOne() throws Exception {
		users();
		RongRewardActivity r = rewardAmong(me, b, c);
		// No status is set here; the screen shows 支付失败, stays open and credits no one.
		reward(r, R.id.reward_money_1, R.id.reward_alipay_layout, "乙");
		waitToast("支付失败");
		assertFalse(r.isFinishing());
		assertEquals(0.0, balance(b.getId()), 0);
	}

	@Test
	public void weChatPaid() throws Exception {
		users();
		RongRewardActivity r = rewardAmong(me, b);
		// Error code 0 is set before the tap so WeChat's answer reports success.
		IWXAPI.setNextErrCode(0);
		reward(r, R.id.reward_money_5, R.id.reward_wechat_layout, "乙");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the order is made while WeChat asks
		// The intent the screen started runs as WXPayEntryActivity, and its answer completes the
		// reward.
		weChatAnswers(r);
		assertResult(r, 5, "乙");
		assertEquals(5.0, balance(b.getId()), 0);
	}

	@Test
	public void weChatCancelled() throws Exception {
		users();
		RongRewardActivity r = rewardAmong(me, b);
		// No error code is set, so the answer does not report success.
		reward(r, R.id.reward_money_5, R.id.reward_wechat_layout, "乙");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		weChatAnswers(r);
		// Idling runs the work the answer posted before the screen is checked to still be open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(r.isFinishing());
		assertEquals(0.0, balance(b.getId()), 0);
	}
}
