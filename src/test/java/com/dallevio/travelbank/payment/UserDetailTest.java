/*
 * Tests the detail screen of another user, chosen by the "comment_id" extra. Profile fields are
 * set on the server and then shown. An evaluation is posted, and an invitation is sent through the
 * dialog tagged "mRewardDialog" and found among the other user's system messages. A tip typed into
 * a dialog credits that user only when the Alipay step reports paid.
 */
package com.dallevio.travelbank.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.UserDetailActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older profile of another user: viewing, evaluating, inviting, tipping (BlurDialog, BlurStringDialog). */
public class UserDetailTest extends PaymentTestBase {

	private UserDetailActivity detailOf(int userId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
		// The extra holds the id of the user whose details are shown.
		return open(UserDetailActivity.class, i.putExtra("comment_id", userId));
	}

	private static String text(UserDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewEvaluateAndInvite() throws Exception {
		login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		// Gender 1 is shown as 男 and the empty address as 未填写, as checked below.
		call("upLoadingInformation", "userId", other.getId(), "avatar", "", "gender", 1, "vocation", "医生", "address", "",
				"skill", "", "been", "", "wantToGo", "");
		UserDetailActivity d = detailOf(other.getId());
		waitFor(() -> "医生".equals(text(d, R.id.user_vocation)));
		assertEquals("未填写", text(d, R.id.user_address));
		assertEquals("男", text(d, R.id.user_gender));

		((EditText) d.findViewById(R.id.user_comment)).setText("热心");
		d.findViewById(R.id.user_send).performClick();
		ListView evaluations = (ListView) d.findViewById(R.id.user_evaluation_list);
		// The list reaching one entry shows that the comment was sent and the list reloaded.
		waitFor(() -> evaluations.getAdapter().getCount() == 1);

		d.findViewById(R.id.user_invite).performClick();
		typeInDialog(d, "mRewardDialog", "一起去看海");
		waitToast("约请已发送");
		// The invitation text is looked for among the other user's type-2 system messages.
		assertTrue(call("findSystemMsg", "userId", other.getId(), "type", 2, "page", 1, "pageSize", 0)
				.getString("message").contains("一起去看海"));
	}

	@Test
	public void rewardPaidByAlipay() throws Exception {
		login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		UserDetailActivity d = detailOf(other.getId());
		// Set before the tap so Alipay reports this status; the 3 typed below then reaches the
		// other user's balance.
		PayTask.setNextResultStatus("9000");
		d.findViewById(R.id.user_reward).performClick();
		typeInDialog(d, "mRewardDialog", "3");
		waitToast("奖他成功");
		assertEquals(3.0, balance(other.getId()), 0);
	}

	@Test
	public void payNotPaid() throws Exception {
		login("13800000001", "甲");
		UserAccountInfo other = user("13800000002", "乙");
		UserDetailActivity d = detailOf(other.getId());
		// user_pay opens the dialog tagged "mPayDialog". No status is set, so payment fails and
		// nothing is credited.
		d.findViewById(R.id.user_pay).performClick();
		typeInDialog(d, "mPayDialog", "3");
		waitToast("支付失败");
		assertEquals(0.0, balance(other.getId()), 0);
	}
}
