/*
 * Runs the sign-up screen, which collects a nickname, phone number, SMS code, password, gender and
 * an optional avatar. The send-code button asks SMSSDK for a code for country code 86 and starts a
 * 60-second countdown that keeps the button disabled. Registering validates the fields, shows a
 * progress dialog and submits the code to SMSSDK. The SDK's callback reaches mHandler, which on
 * success calls Api.reg, and regHandler then opens LoginActivity. Tapping the avatar runs the
 * camera or album, then the crop screen, then an upload whose reply is stored in avatar and later
 * sent with the registration.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.dialog.SelectPicPop;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;

import java.io.File;

/***
 * 注册界面
 *
 */
public class RegisterActivity extends AbstractActivity {
		
	private RelativeLayout rlHeadLayout;
	ImageButton btnReg;
	EditText etUname;
	EditText etPhone;
	EditText etVerifyCode;
	EditText etPwd;
	private ImageButton ibBack;
	CustomHead ivAvatar; // 用于设置和修改头像
	ImageView ivGirl;
	ImageView ivBoy;
	TextView btnSendCode;
	private TextView tvTitle;
	private ImageButton ibHome;
	private String tag = this.getClass().getSimpleName();

	SelectPicPop menuWindow;

	
	
	TextView tvHeadText;
	TextView tvUnameText;
	TextView tvGenderText;
	TextView tvPhoneText;
	TextView tvVerifycodeText;
	TextView tvPwdText;

	/*** 0 girl  1 boy **/
	private int gender = GENDER_BOY;

	/**
	 * Stays empty until fileUploadHandler gets result 0. Api.reg sends whatever value is here when
	 * the SMS code is confirmed, so an upload still pending at that moment leaves it empty.
	 */
	private String avatar = ""; 
	
	/**
	 * 拍照的相片路径
	 */
	private String mFilePath;
	/**
	 * 剪辑后相片的路径
	 */
	private String mCropPath;

	public final static int GENDER_GIRY = 0;
	public final static int GENDER_BOY = 1;
	
	/**
	 * Registered with SMSSDK in populateData and unregistered in onDestroy, so its callbacks stop
	 * once the screen is destroyed.
	 */
	private EventHandler mEventHandler;
	/**
	 * Replaced on every code request. It is cancelled on destroy, after a failed code check and
	 * when the register call finishes, and each of those also re-enables the send-code button.
	 */
	private MyTimer timer;

	/**
	 * These request codes are what onActivityResult dispatches on. Album and camera results both
	 * lead to a crop launched with REQUEST_CODE_CROP_PICK.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 1;// 相册
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;// 相机
	public static final int REQUEST_CODE_CROP_PICK = 3;

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return RegisterActivity.class;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_register;
	}

	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);

		ivAvatar = (CustomHead) findViewById(R.id.register_selAvatar);
		ivBoy = (ImageView) findViewById(R.id.register_boy_image);
		ivGirl = (ImageView) findViewById(R.id.register_girl_image);
		btnSendCode = (TextView) findViewById(R.id.register_get_verifycode);

		etPhone = (EditText) findViewById(R.id.register_phone);
		btnReg = (ImageButton) findViewById(R.id.register_confirm);
		etUname = (EditText) findViewById(R.id.register_uname);
		etVerifyCode = (EditText) findViewById(R.id.register_verifycode);
		etPwd = (EditText) findViewById(R.id.register_pwd);

		tvHeadText = (TextView) findViewById(R.id.register_head_text);
		tvUnameText = (TextView) findViewById(R.id.register_unam_text);
		tvGenderText = (TextView) findViewById(R.id.register_gender_text);
		tvPhoneText = (TextView) findViewById(R.id.register_phone_text);
		tvVerifycodeText = (TextView) findViewById(R.id.register_verifycode_text);
		tvPwdText = (TextView) findViewById(R.id.register_pwd_text);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle,
				UIUtils.getString(R.string.register));
		LayoutUtil.formatCommonSize(findViewById(R.id.register_top_layout), 0, 245);
		LayoutUtil.formatCommonTextView(tvHeadText, 30, 83, 0);
		LayoutUtil.formatCommonMargin(ivAvatar, 0, 0, 61, 0);
		LayoutUtil.formatCommonSize(ivAvatar.getHeadView(), 200, 200);

		LayoutUtil.formatCommonPadding(findViewById(R.id.register_middle_layout), 75, 0, 75, 0);
		LayoutUtil.formatCommonTextView(tvUnameText, 30, 0, 10);
		LayoutUtil.formatCommonEditText(etUname, 0, 30, 0, 106, 0, 0);
		LayoutUtil.formatCommonTextView(tvPhoneText, 30, 0, 10);
		LayoutUtil.formatCommonEditText(etPhone, 0, 30, 0, 106, 0, 0);
		LayoutUtil.formatCommonTextView(etVerifyCode, 30, 0, 0);
		LayoutUtil.formatCommonTextView(tvPwdText, 30, 0, 10);
		LayoutUtil.formatCommonEditText(etPwd, 0, 30, 0, 106, 0, 0);
		LayoutUtil.formatCommonTextView(tvGenderText, 30, 0, 10);
		LayoutUtil.formatCommonSize(findViewById(R.id.register_gender_layout), 0, 106);
		LayoutUtil.formatCommonTextView(tvVerifycodeText, 30, 0, 10);
		LayoutUtil.formatCommonSize(findViewById(R.id.register_verifycode_layout), 0, 106);
	
		LayoutUtil.formatCommonMargin(ivGirl, 38, 0, 0, 0);
		LayoutUtil.formatCommonMargin(ivBoy, 34, 0, 29, 0);
		LayoutUtil.formatCommonMargin(btnSendCode, 10, 0, 0, 0);
		LayoutUtil.formatCommonMargin(btnReg, 0,41,0,66);
	}

	@Override
	protected void setListener() {
		super.setListener();
		// head button
		ivAvatar.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				 // A fresh popup is built on each tap. Its item clicks go to itemsOnClick, which
				 // dismisses it before choosing a picture source.
				 menuWindow  = new SelectPicPop(getAbsActvity(),itemsOnClick);
				 menuWindow.setAnimationStyle(R.style.MyDialogStyleBottom);
				 menuWindow.showAtLocation(findViewById(R.id.register_main), Gravity.BOTTOM | Gravity.CENTER, 0,0);
			}
		});
		
		ivBoy.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Both icons are swapped on every tap, so exactly one shows as open, and it
				// matches the value written to gender.
				ivBoy.setImageResource(R.drawable.set_circle_open);
				ivGirl.setImageResource(R.drawable.set_circle_close);
				gender = GENDER_BOY;
			}
		});
		ivGirl.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				ivBoy.setImageResource(R.drawable.set_circle_close);
				ivGirl.setImageResource(R.drawable.set_circle_open);
				gender = GENDER_GIRY; 			
			}
		});
		
		btnSendCode.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				sendVerifyCode();
			}
		});

		// 注册按钮
		btnReg.setOnClickListener(new MyOnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick() {
				reg();
			}
		});

		ibBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		ibHome.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();

		// The SDK reports results through afterEvent. Only the submit-code outcome is acted on,
		// and it is handed to mHandler so the field reads and the Api.reg call run on the thread
		// that created mHandler. A successful code request is only logged, and a failed one is
		// ignored, which leaves the countdown running.
		mEventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						Logger.d("smsHandler", "提交验证码成功");
						Message msg = mHandler.obtainMessage(SUCCESS);
						mHandler.sendMessage(msg);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码
						Logger.d("smsHandler", "获取验证码成功");
					}
				} else {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码失败
						Message msg = mHandler.obtainMessage(FAILED);
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		SMSSDK.registerEventHandler(mEventHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any request the shared HTTP client has tied to this activity is cancelled whenever the
		// screen pauses, which also happens when the camera, gallery or crop screen opens on top
		// of it.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		SMSSDK.unregisterEventHandler(mEventHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, captures and crops are dropped here, so the current avatar and its
		// preview stay unchanged.
		if (resultCode == RESULT_OK) {
			// The album returns the chosen image as a content Uri, which is passed straight to the
			// crop screen at 600×600.
			if (requestCode == REQUEST_CODE_PICK_IMAGE && data.getData() != null) {
				Uri uri = data.getData();
				this.cropImageUri(uri, 600, 600, REQUEST_CODE_CROP_PICK);
			}
			// The camera returns nothing useful in data. The photo was written to mFilePath, which
			// getImageFromCamera set before launching, so that file is cropped instead.
			if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
				Uri uri = Uri.fromFile(new File(mFilePath));
				this.cropImageUri(uri, 600, 600, REQUEST_CODE_CROP_PICK);
			}
			
			// The crop screen writes its output only to mCropPath. That file is decoded for the
			// preview and then uploaded, and the reply is handled by fileUploadHandler.
			if (requestCode == REQUEST_CODE_CROP_PICK) {
				Bitmap bitmap = BitmapFactory.decodeFile(mCropPath);
				ivAvatar.getHeadImg().setImageBitmap(bitmap);
				Api.uploadBytes(new File(mCropPath), fileUploadHandler);
			}		
		}
	}

	protected void getImageFromAlbum(){  
        Intent intent = new Intent(Intent.ACTION_PICK);  
        intent.setType("image/*");//相片类型  
        this.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);  
	}  
    protected void getImageFromCamera(){
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");  
        // The name is built from uptime, for example <DEFAULT_IMAGE_PATH>123456.JPEG at 123456 ms.
        // It must be set before the camera starts, because onActivityResult reads it back.
        mFilePath = StorageUtils.DEFAULT_IMAGE_PATH + SystemClock.uptimeMillis()+ ".JPEG";
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        this.startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);  
    } 
    
    /** 
     * 裁剪图片 
     * @param uri 获取的图片地址
     * @param outputX 裁剪之后的图片的宽
     * @param outputY 裁剪之后的图片的高
     * @param requestCode 启动裁剪Activity时的请求码
     */  
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
        // Each crop gets its own output path. The 1:1 aspect, the 600×600 size and return-data
        // false make the result a square image that exists only as this file.
        mCropPath = StorageUtils.DEFAULT_IMAGE_PATH + SystemClock.uptimeMillis()+ ".JPEG";
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1); // 裁剪框比例  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", outputX); // 输出图片大小  
        intent.putExtra("outputY", outputY);  
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCropPath)));  
        intent.putExtra("noFaceDetection", true); // no face detection  
        this.startActivityForResult(intent, requestCode);  
    }  
    
	// 发送验证码
	public void sendVerifyCode() {
		// The phone number is trimmed and checked for emptiness and format before any SMS request,
		// so nothing is sent for bad input.
		String phone = etPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			UIUtils.showToastShort(UIUtils.getString(R.string.input_username));
			return;
		} else if (!(StringUtils.isPhoneNum(phone))) {
			UIUtils.showToastShort(UIUtils.getString(R.string.phone_format_not));
			return;
		}
		// 国家列表（sdk中已经提供全球所有国家中文名称，这里简单说明用法）
		SMSSDK.getSupportedCountries();
		// 发送验证码
		SMSSDK.getVerificationCode("86", phone);
		// The button stays disabled until MyTimer finishes or a verification or registration
		// outcome resets it.
		UIUtils.showToastShort(UIUtils.getString(R.string.verifycode_send));
		btnSendCode.setEnabled(false);
		timer = new MyTimer();
		timer.start();
	}

	// 请求注册
	public void reg() {
		// The network check comes first, so no validation message appears while the device is
		// offline.
		if(!LogicUtils.hasInternet()){
			UIUtils.showToastShort(R.string.tip_no_internet);
			return;
		}
		
		// The nickname must be 1 to 12 characters, counted before trimming, so "  abcdefghij" (12
		// characters) passes. The inner checks pick which of the two messages to show.
		if (StringUtils.isEmpty(etUname.getText().toString()) || etUname.getText().toString().length()>12) {
			
			if (StringUtils.isEmpty(etUname.getText().toString())) {
				UIUtils.showToastShort(UIUtils.getString(R.string.uname_content_not));
				return;
			} 
			if(etUname.getText().toString().length()>12){
				UIUtils.showToastShort("昵称最大字数为12个");
				return;
			}
		}

		// These checks and the SMS submit use the untrimmed phone text, while mHandler trims the
		// text before sending it to Api.reg.
		if (StringUtils.isEmpty(etPhone.getText().toString())) {
			UIUtils.showToastShort(UIUtils.getString(R.string.phone_content_not));
			return;
		} else if (!(StringUtils.isPhoneNum(etPhone.getText().toString()))) {
			UIUtils.showToastShort(UIUtils.getString(R.string.phone_format_not));
			return;
		} else if (StringUtils.isEmpty(etVerifyCode.getText().toString())) {
			UIUtils.showToastShort(UIUtils.getString(R.string.verifycode_content_not));
			return;
		} else if (StringUtils.isEmpty(etPwd.getText().toString())) {
			UIUtils.showToastShort(UIUtils.getString(R.string.password_content_not));
			return;
		} else if (etPwd.getText().length()>20){
			UIUtils.showToastShort("密码长度最多为20位");
			return;
		}

		// 开启提示
		showProgressDialog(UIUtils.getString(R.string.registering));
		// 提交验证码
		SMSSDK.submitVerificationCode("86", etPhone.getText().toString(),
				etVerifyCode.getText().toString());
	}

	// 获取验证码按钮倒计时
	private class MyTimer extends CountDownTimer {

		/**
		 * 共60秒，每秒更新一次
		 */
		public MyTimer() {
			// Counts down 60000 ms and ticks every 1000 ms.
			super(60000, 1000);
		}

		@Override
		public void onFinish() {
			// Restores the button's original label and makes it tappable again once the minute is
			// up.
			btnSendCode.setEnabled(true);
			btnSendCode.setText(UIUtils.getString(R.string.get_verifycode));
		}

		@Override
		public void onTick(long remainMillseconds) {
			// Integer division drops the fraction, so 45300 ms left shows "45" followed by the
			// get_verifycode_again text.
			btnSendCode.setText(remainMillseconds / 1000
					+ UIUtils.getString(R.string.get_verifycode_again));
		}
	}

	/**
	 * These values only tag messages for mHandler, so the two just need to differ.
	 */
	private final int SUCCESS = 22;
	private final int FAILED = 33;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there even
	 * though afterEvent posts from SMSSDK.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				String phone = etPhone.getText().toString().trim();
				String pwd = etPwd.getText().toString().trim();
				String uname = etUname.getText().toString().trim();
				// Sends the trimmed fields, the chosen gender, an empty string and the stored
				// avatar value. The progress dialog stays up until regHandler finishes.
				Api.reg(phone, pwd, gender, uname, "", avatar, regHandler);

			} else if (msg.what == FAILED) {
				// A rejected code resets the countdown and the button and closes the dialog opened
				// in reg, so the user can request a new code.
				UIUtils.showToastShort("验证码错误，请重新获取。");
				if (timer != null) {
					timer.cancel();
				}
				btnSendCode.setEnabled(true);
				btnSendCode.setText(UIUtils.getString(R.string.get_verifycode));
				// 关闭提示
				dimissDialog();
			}
		}
	};

	private ApiResponseHandler regHandler = new ApiResponseHandler(this) {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			// A result of 0 means success. Any other result shows the server's message and keeps
			// the user on this screen.
			if (apiResponse.getResult() != 0) {
				UIUtils.showToastShort(apiResponse.getMessage());
			} else {
				UIUtils.showToastShort(UIUtils.getString(R.string.register_success));
				Bundle bundle = new Bundle();
				// The phone number is passed untrimmed to LoginActivity under the key "phone".
				bundle.putString("phone", etPhone.getText().toString());
				ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true, bundle);
			}
		}

		@Override
		public void onFinish() {
			// 关闭提示
			dimissDialog();
			// Runs after the response is handled. It closes the dialog from reg and resets the
			// send-code countdown, so a fresh code is needed for another try.
			if (timer != null) {
				timer.cancel();
			}
			btnSendCode.setEnabled(true);
			btnSendCode.setText(UIUtils.getString(R.string.get_verifycode));
		}
	};

	private ApiResponseHandler fileUploadHandler = new ApiResponseHandler(this) {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			if (apiResponse.getResult() != 0) {
				UIUtils.showToastShort(apiResponse.getMessage());
			} else {
				// On success the response message is taken as the avatar value to register with. A
				// failed upload keeps the previous value, even though the preview already shows
				// the new picture.
				avatar = apiResponse.getMessage();
			}
		}
	};
	
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){   
        public void onClick(View v) {  
            // The popup is dismissed first on every click, so clicks on other items only close it.
            menuWindow.dismiss();  
            switch (v.getId()) {  
            case R.id.add_photo_camra:  
            	getImageFromCamera();
                break;  
            case R.id.add_photo_choice:  
                getImageFromAlbum();  
                break;  
            default:  
                break;  
            }       
        }  
    };  
}
