/*
 * Resets a forgotten password in two stages: an SMS verification code is sent to the entered phone
 * number through SMSSDK, and on confirm the code is first checked with SMSSDK. Only after that
 * check succeeds is the new password sent to the server with Api.findPwd. SMSSDK results arrive in
 * the EventHandler registered in populateData, which forwards them as SUCCESS or FAILED messages
 * to mHandler; mHandler then either calls find() or resets the send button. Requesting a code
 * disables the send button while MyTimer counts down 60 seconds, and a failed verification cancels
 * the timer early.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

public class FindPasswordActivity extends AbstractActivity {
	/**
	 * Callback for SMSSDK results; it is created and registered in populateData and unregistered
	 * in onDestroy, so the same instance must be kept for both calls.
	 */
	private EventHandler mEventHandler;
	// view
	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;
	private TextView tvPhone;
	private TextView tvCode;
	private TextView tvPassword;
	private TextView tvPasswordConfirm;
	private EditText etPhone;
	private EditText etCode;
	private EditText etPassword;
	private EditText etPasswordConfirm;
	private Button btnSendCode;
	private ImageButton ibConfirm;
	/**
	 * Message codes passed from the SMSSDK callback to mHandler; mHandler only compares them with
	 * each other.
	 */
	private final int SUCCESS = 22;
	private final int FAILED = 33;
	/**
	 * Countdown for the send button; it is null until the first code request and replaced by a new
	 * instance on each request.
	 */
	private MyTimer timer;
	/**
	 * Created on the activity's main thread, so messages sent to it from the SMSSDK callback are
	 * handled on that thread, where views can be touched and find() can start the request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				find();
			} else if (msg.what == FAILED) {
				UIUtils.showToastShort("验证码错误，请重新获取。");
				// Stops the countdown so it cannot later overwrite the reset button text; timer is
				// still null if no code was requested in this activity.
				if (timer != null) {
					timer.cancel();
				}
				btnSendCode.setEnabled(true);
				btnSendCode.setText(UIUtils
						.getString(R.string.get_verifycode));
			}
		}
	};

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return FindPasswordActivity.class;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_find_password;
	}

	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);
		tvPhone = (TextView) findViewById(R.id.find_phone_text);
		tvCode = (TextView) findViewById(R.id.find_code_text);
		tvPassword = (TextView) findViewById(R.id.find_pwd_text);
		tvPasswordConfirm = (TextView) findViewById(R.id.find_repeat_text);
		etPhone = (EditText) findViewById(R.id.find_phoneNumber);
		etCode = (EditText) findViewById(R.id.find_code);
		etPassword = (EditText) findViewById(R.id.find_password);
		etPasswordConfirm = (EditText) findViewById(R.id.find_Password_confirm);
		btnSendCode = (Button) findViewById(R.id.find_code_btn);
		ibConfirm = (ImageButton) findViewById(R.id.find_confirm);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle,
				UIUtils.getString(R.string.forget_password));
		LayoutUtil.formatCommonMargin(findViewById(R.id.find_top_layout), 86,
				180, 77, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.find_code_layout), 0, 98);
		LayoutUtil.formatCommonTextView(tvPhone, 30, 0, 0);
		LayoutUtil.formatCommonTextView(tvCode, 30, 0, 0);
		LayoutUtil.formatCommonTextView(tvPassword, 30, 0, 0);
		LayoutUtil.formatCommonTextView(tvPasswordConfirm, 30, 0, 0);
		LayoutUtil.formatCommonPadding(tvPhone, 10, 0, 10, 33);
		LayoutUtil.formatCommonPadding(tvCode, 10, 0, 10, 33);
		LayoutUtil.formatCommonPadding(tvPassword, 10, 0, 10, 33);
		LayoutUtil.formatCommonPadding(tvPasswordConfirm, 10, 0, 10, 33);
		LayoutUtil.formatCommonEditText(etPhone, 0, 30, 0, 98, 0, 0);
		LayoutUtil.formatCommonEditText(etCode, 0, 30, 150, 98, 0, 0);
		LayoutUtil.formatCommonEditText(etPassword, 0, 30, 0, 98, 0, 0);
		LayoutUtil.formatCommonEditText(etPasswordConfirm, 0, 30, 0, 98, 0, 0);
		LayoutUtil.formatCommonMargin(findViewById(R.id.find_code_image), 20, 0,
				0, 0);
		LayoutUtil.formatCommonMargin(findViewById(R.id.find_bottom_layout), 0,
				0, 0, 32);
		btnSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenAdapter.getIntance().computeWidth(30));
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Each listener keeps its own lastClick and ignores clicks within 800 ms of the last
		// accepted one. A click at 1000 ms is handled, one at 1500 ms is dropped (500 < 800), and
		// one at 1900 ms is handled again, because lastClick is only updated on accepted clicks.
		ibBack.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				FindPasswordActivity.this.finish();
			}
		});
		// Home closes this screen in the same way as back.
		ibHome.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				FindPasswordActivity.this.finish();
			}
		});
		btnSendCode.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				sendVerifyCode();
			}
		});
		ibConfirm.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// This only validates the input and asks SMSSDK to check the code; the password is
				// sent later from mHandler once verification succeeds.
				findPassword();
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		// Only the result of submitting a code drives the flow: success posts SUCCESS and any
		// non-complete result posts FAILED. A completed code request is only logged, and a failed
		// code request is ignored.
		mEventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 回调完成
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						Logger.d("smsHandler", "提交验证码成功");
						Message msg = mHandler.obtainMessage(SUCCESS);
						mHandler.sendMessage(msg);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						Logger.d("smsHandler", "获取验证码成功");
					}
				} else {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						Message msg = mHandler.obtainMessage(FAILED);
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		SMSSDK.registerEventHandler(mEventHandler); // 注册短信回调
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels pending HTTP requests associated with this activity whenever it leaves the
		// foreground.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	// 实现找回密码
	private void findPassword() {
		// Checks run in order and stop at the first failure with a toast: network, phone, code,
		// both password fields, then that the two passwords match.
		if (!LogicUtils.hasInternet()) {
			UIUtils.showToastShort(R.string.tip_no_internet);
			return;
		}
		if (StringUtils.isEmpty(etPhone.getText().toString().trim())) {
			UIUtils.showToastShort(UIUtils
					.getString(R.string.phone_content_not));

			return;
		}
		if (StringUtils.isEmpty(etCode.getText().toString().trim())) {
			UIUtils.showToastShort(UIUtils
					.getString(R.string.verifycode_content_not));
			return;
		}
		if (StringUtils.isEmpty(etPassword.getText().toString().trim())
				|| StringUtils.isEmpty(etPasswordConfirm.getText().toString()
						.trim())) {
			UIUtils.showToastShort(UIUtils
					.getString(R.string.password_content_not));
			return;
		}
		if (!etPassword.getText().toString()
				.equals(etPasswordConfirm.getText().toString().trim())) {
			UIUtils.showToastShort("密码内容不一致");
			return;
		}
		// The country code is fixed to 86; the outcome arrives asynchronously in mEventHandler,
		// not as a return value.
		SMSSDK.submitVerificationCode("86", etPhone.getText().toString(),
				etCode.getText().toString());
	}

	/**
	 * Runs only after SMSSDK has accepted the code. It sends the trimmed password, phone and code
	 * to the server. A result of 0 moves to LoginActivity, and the server's message is shown as a
	 * toast whether or not the reset succeeded.
	 */
	private void find() {
		String passWord = etPassword.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		showProgressDialog(R.string.loading);
		Api.findPwd(passWord, phone, code, new ApiResponseHandler(getAbsActvity()) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() == 0) {

					ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class,
							true);
				}

				UIUtils.showToastShort(apiResponse.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the progress dialog opened before the request was started.
				dimissDialog();
			}
		});

	}

	/** 发送带验证码的短信 */
	public void sendVerifyCode() {
		String phoneNum = etPhone.getText().toString();
		if (StringUtils.isEmpty(phoneNum)) {
			UIUtils.showToastShort(UIUtils.getString(R.string.input_username));
			return;
		}
		// Only the format is checked here; an empty or malformed number returns before any SMS is
		// requested or the button is locked.
		if (!StringUtils.isPhoneNum(phoneNum)) {
			UIUtils.showToastShort(UIUtils
					.getString(R.string.phone_format_not));
			return;
		}
		// 获取国家代码列表
		SMSSDK.getSupportedCountries();
		// 请求验证码
		SMSSDK.getVerificationCode("86", phoneNum);
		UIUtils.showToastShort(UIUtils.getString(R.string.verifycode_send));
		// The button stays disabled until MyTimer finishes or a failed verification re-enables it.
		btnSendCode.setEnabled(false);
		timer = new MyTimer();
		timer.start();
	}

	/**
	 * 倒计时器，在获取验证码的时候调用，避免频繁发送验证码
	 */
	private class MyTimer extends CountDownTimer {
		public MyTimer() {
			// Runs for 60 seconds with a tick each second.
			super(60 * 1000, 1000);
		}

		@Override
		public void onFinish() {
			btnSendCode.setEnabled(true);
			btnSendCode.setText(UIUtils.getString(R.string.get_verifycode));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, rounded down by integer division: 45300 ms remaining
			// displays 45 followed by the retry text.
			btnSendCode.setText((millisUntilFinished / 1000)
					+ UIUtils.getString(R.string.get_verifycode_again));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating the button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		SMSSDK.unregisterEventHandler(mEventHandler); // 解除短信回调
	}
}
