/*
 * Tests the wallet screen against the test server. It checks the balance, paid and received
 * totals, and the paged record list, which loads more on a pull up. Top-ups are typed into
 * "mPayDialog" and credited only when Alipay reports paid. Withdrawals pass through
 * "mTiXianDialog" for the amount and "mZhiFuDialog" for the Alipay account. Bad input is refused
 * with a toast, and confirm taps are spaced 0.8 s apart. One test rebuilds the screen while its
 * top-up dialog is open.
 */
package com.dallevio.travelbank.payment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.WalletActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The wallet (from the side menu): totals and records by page, top-up by Alipay, withdrawal to an Alipay account. */
public class WalletTest extends PaymentTestBase {

	private WalletActivity openWallet() {
		return open(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class));
	}

	private static String text(WalletActivity w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	@Test
	public void totalsAndRecordsPageByPage() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		// Eleven top-ups plus the reward below make 12 records, more than one page of 10.
		for (int i = 0; i < 11; i++) {
			topUp(me.getId(), 1);
		}
		// addReward answers with the order number as the plain "message" string, and confirming it
		// with status 1 records a paid reward of 3 to the other user.
		String no = call("addReward", "userId", me.getId(), "toUserId", other.getId(), "money", 3, "payFlag", 1, "rewardType", 0,
				"payAccount", "", "tradeNo", "", "subject", "", "remark", "").getString("message");
		call("addRewardUpdate", "orderNo", no, "status", 1, "tradeNo", "");

		WalletActivity w = openWallet();
		PullToRefreshListView pull = (PullToRefreshListView) w.findViewById(R.id.pullToListview);
		ListView list = pull.getRefreshableView();
		// Remaining 11 - 3 = 8.00, paid 3.00, and received 0.00, because the reward went out from
		// this user.
		waitFor(() -> "8.00".equals(text(w, R.id.wallet_remainAmount)));
		assertEquals("3.00", text(w, R.id.wallet_paidAmount));
		assertEquals("0.00", text(w, R.id.wallet_receivedAmount));
		// The pull list wraps its adapter with headers, so the wrapped adapter counts only
		// records.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(10, rows.getWrappedAdapter().getCount());
		TextView newest = rows.getWrappedAdapter().getView(0, null, list).findViewById(R.id.item_wallet_type);
		// The newest record, the outgoing reward, is shown as —支—.
		assertEquals("—支—", newest.getText().toString());

		// Pulling up loads page 2, which adds the last 2 records: 10 + 2 = 12.
		w.onPullUpToRefresh(pull);
		waitFor(() -> rows.getWrappedAdapter().getCount() == 12);
	}

	@Test
	public void topUpPaidByAlipayRaisesTheBalance() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		WalletActivity w = openWallet();
		PayTask.setNextResultStatus("9000");
		w.findViewById(R.id.wallet_chongzhi).performClick();
		// The 25 typed here reaches the balance because Alipay reports the status set above.
		typeInDialog(w, "mPayDialog", "25");
		waitToast("充值成功");
		assertEquals(25.0, balance(me.getId()), 0);
	}

	@Test
	public void topUpNotPaidLeavesTheBalance() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		WalletActivity w = openWallet();
		w.findViewById(R.id.wallet_chongzhi).performClick();
		// Empty input is refused first, then non-numeric input, and then 25 is sent without a
		// status, so payment fails.
		typeInDialog(w, "mPayDialog", "");
		assertEquals("请输入内容", toast());
		Thread.sleep(800); // taps within 0.8 s of the last are ignored
		typeInDialog(w, "mPayDialog", "二十五");
		assertEquals("金额格式不正确", toast());
		Thread.sleep(800);
		typeInDialog(w, "mPayDialog", "25");
		waitToast("支付失败");
		assertEquals(0.0, balance(me.getId()), 0);
	}

	@Test
	public void aTopUpOpenWhenTheScreenIsRebuiltKeepsItsHintAndTakesATapSafely() throws Exception {
		login("13800000001", "甲");
		// Built directly rather than through open, because the test needs the controller to
		// recreate the screen and destroys it itself at the end.
		ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup();
		c.get().findViewById(R.id.wallet_chongzhi).performClick();
		c.recreate(); // e.g. the device turns
		// The dialog is found under the same tag in the rebuilt screen, and typing into it and
		// confirming must still work.
		typeInDialog(c.get(), "mPayDialog", "25");
		Dialog d = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("mPayDialog")).getDialog();
		// The field keeps its hint after the rebuild.
		assertEquals("请输入充值金额", ((EditText) d.findViewById(R.id.invitation_self_tag)).getHint().toString());
		c.pause().stop().destroy();
	}

	@Test
	public void withdrawalBeyondTheBalanceIsRefused() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		topUp(me.getId(), 10);
		WalletActivity w = openWallet();
		w.findViewById(R.id.wallet_tixian).performClick();
		// A negative amount is refused; 20 is then accepted and leads to the account dialog.
		typeInDialog(w, "mTiXianDialog", "-20");
		assertEquals("金额格式不正确", toast());
		Thread.sleep(800);
		typeInDialog(w, "mTiXianDialog", "20");
		typeInDialog(w, "mZhiFuDialog", "not an account");
		// A value that is not an account is refused with this toast.
		assertEquals("支付宝账号不能为空", toast());
		Thread.sleep(800);
		typeInDialog(w, "mZhiFuDialog", "me@example.com");
		// The account is accepted, but 20 is more than the balance of 10, so nothing is withdrawn.
		waitToast("余额不足");
		assertEquals(10.0, balance(me.getId()), 0);
	}

	@Test
	public void withdrawalWithinTheBalance() throws Exception {
		UserAccountInfo me = login("13800000001", "甲");
		topUp(me.getId(), 10);
		WalletActivity w = openWallet();
		w.findViewById(R.id.wallet_tixian).performClick();
		typeInDialog(w, "mTiXianDialog", "6");
		typeInDialog(w, "mZhiFuDialog", "13800000001");
		waitToast("您的提现已受理");
		// 6 withdrawn from 10 leaves 4.
		assertEquals(4.0, balance(me.getId()), 0);
	}
}
