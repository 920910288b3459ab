/*
 * Lets a logged-in member change their password by entering the old password and the new one
 * twice, then sending them to the server. The base-class hooks share the fields: setupView binds
 * them, and formatViews and setListener then use them, so setupView has to run first or those
 * calls dereference null views. populateData takes the user from MDKApplication.userInfo and sends
 * a missing user to the login screen. The confirm button runs regUpdatePassword's checks before
 * Api.updatePwd, and a successful change also leads to login.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 修改会员密码页面
 */
public class UpdatePasswordActivity extends AbstractActivity {

	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;
	
	private EditText etOld;
	private EditText etNew;
	private EditText etRepeat;
	
	private TextView tvShow;
	private ImageView ivShowButton;
	/**
	 * When true, tvShow shows the new-password text as it was at the moment of the toggle. Typing
	 * afterwards does not update it until the user toggles off and on again.
	 */
	private boolean isShow;
	
	private ImageButton ibConfirm;
	
	/**
	 * Set only in populateData; updatePassword reads its id, so the screen depends on populateData
	 * having found a user.
	 */
	private UserAccountInfo user;

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UpdatePasswordActivity.class;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_update_password;
	}

	@Override
	protected void setupView() {
		super.setupView();
		
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);
		
		etOld = (EditText) findViewById(R.id.update_password_old);
		etNew = (EditText) findViewById(R.id.update_password_new);
		etRepeat = (EditText) findViewById(R.id.update_password_repeat);
		
		tvShow = (TextView) findViewById(R.id.update_password_show);
		ivShowButton = (ImageView) findViewById(R.id.update_password_showButton);
		
		ibConfirm = (ImageButton) findViewById(R.id.update_confirm);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.update_password));
		
		TextView tv = (TextView) findViewById(R.id.update_old_text);
		LayoutUtil.formatCommonTextView(tv, 30, 0, 5);
		tv = (TextView) findViewById(R.id.update_new_text);
		LayoutUtil.formatCommonTextView(tv, 30, 0, 5);
		tv = (TextView) findViewById(R.id.update_repeat_text);
		LayoutUtil.formatCommonTextView(tv, 30, 0, 5);
		tv = (TextView) findViewById(R.id.update_show_text);
		LayoutUtil.formatCommonTextView(tv, 30, 0, 5);
		
		// This is the same view as tvShow, looked up again so it gets the same text formatting as
		// the labels.
		tv = (TextView) findViewById(R.id.update_password_show);
		LayoutUtil.formatCommonTextView(tv, 30, 0, 5);
		
		LayoutUtil.formatCommonEditText(etOld, 0, 30, 0, 98, 0, 0);
		LayoutUtil.formatCommonEditText(etNew, 0, 30, 0, 98, 0, 0);
		LayoutUtil.formatCommonEditText(etRepeat, 0, 30, 0, 98, 0, 0);
		
		LayoutUtil.formatCommonSize(findViewById(R.id.update_password_show), 0, 98);
		
		LayoutUtil.formatCommonPadding(findViewById(R.id.update_top_layout), 66, 120, 66, 0);
		LayoutUtil.formatCommonMargin(findViewById(R.id.update_bottom_layout), 0, 0, 0, 45);
	}

	@Override
	protected void setListener() {
		super.setListener();
		ibBack.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own lastClick to debounce taps by 800 ms: taps at t=0 and
			// t=500 run once, and a tap at t=800 runs again.
			long lastClick = 0;
			
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					finish();
				}
			}
		});
		ibHome.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
				}
			}
		});
		
		ivShowButton.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					// Flips between showing a trimmed snapshot of the new password and clearing
					// the text.
					isShow = !isShow;
					if (isShow) {
						String s = etNew.getText().toString().trim();
						tvShow.setText(s);
					} else {
						tvShow.setText("");
					}
				}
			}
		});
		
		ibConfirm.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					updatePassword();
				}
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		user = MDKApplication.userInfo;
		if (user == null) {
			// With no user, shows the not-logged-in message and jumps to LoginActivity.
			showProgressDialog(R.string.login_not);
			ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels HTTP requests tied to this activity so their callbacks do not run against a
		// paused screen.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}
	
	/**
	 * 修改密码
	 */
	protected void updatePassword() {
		// Nothing is sent unless every local check passes, so a failed check only shows a toast.
		boolean canSubmit = regUpdatePassword();
		if (canSubmit) {
			showProgressDialog(R.string.loading);
			// Sends trimmed values: an entry of " abc " is sent as "abc".
			Api.updatePwd(user.getId(), etOld.getText().toString().trim(), etNew.getText().toString().trim(), new ApiResponseHandler(this) {
				@Override
				public void onSuccess(ApiResponse apiResponse) {
					// A result of 0 means success and goes to login; any other result only shows
					// the server message and leaves the form as it is.
					if (apiResponse.getResult() != 0) {
						UIUtils.showToastShort(apiResponse.getMessage());
					} else {
						UIUtils.showToastShort(apiResponse.getMessage());
						ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true);
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish dismisses the loading dialog for both success and failure.
					dimissDialog();
				}
			});
		}
	}
	
	/**
	 * The checks run in order and only the first failure shows a toast: no network, then empty old
	 * password, then empty new or repeat, then mismatch, then length. For example, new "abc" and
	 * repeat "abd" gives the mismatch toast and returns false.
	 */
	private boolean regUpdatePassword() {
		boolean success = false;
		/** 判断是否有网络 **/
		if (!LogicUtils.hasInternet()) {
			UIUtils.showToastShort(R.string.tip_no_internet);
		} else if (StringUtils.isEmpty(etOld.getText().toString().trim())) {
			/** 旧密码判空 **/
			UIUtils.showToastShort(UIUtils.getString(R.string.password_content_not));
		} else if (StringUtils.isEmpty(etNew.getText().toString().trim()) || StringUtils.isEmpty(etRepeat.getText().toString().trim())) {
			/** 新密码判空 **/
			UIUtils.showToastShort(UIUtils.getString(R.string.password_content_not));
		} else if (!etNew.getText().toString().trim().equals(etRepeat.getText().toString().trim())) {
			/** 密码不一致 **/
			UIUtils.showToastShort("输入密码不一致");
		} else if (etNew.getText().length() > 20 || etRepeat.getText().length() > 20) {
			// Length is measured on the untrimmed text while equality uses trimmed text. So 20
			// letters plus a trailing space pass the equality check but fail here with 21
			// characters.
			UIUtils.showToastShort("密码长度最多为20位");
		} else {
			success = true;
		}
		return success;
	}
}
