/*
 * Shows one user's profile, loads their details and comments, and lets the logged-in user edit
 * their own profile or act on someone else's. mCommentUserId comes from the launching intent and
 * is compared with MDKApplication.userInfo: on a match the profile fields are editable and a save
 * bar appears; otherwise they are read-only and chat, invite and reward buttons appear. Changing
 * the avatar runs pop-up, then camera or gallery, then crop, then upload; the path the server
 * returns is kept in mServerPath, and upLoading sends it with the form fields. A reward first
 * creates an order on the server and pays for it through PayUtils. When the payment succeeds,
 * mPayListener marks that order as paid.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.UserCommentBean;
import com.dallevio.travelbank.bean.UserDetailBean;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.BlurDialog;
import com.dallevio.travelbank.dialog.BlurStringDialog;
import com.dallevio.travelbank.dialog.SelectPicPop;
import com.dallevio.travelbank.dialog.UserChoiceDialog;
import com.dallevio.travelbank.pay.PayResult;
import com.dallevio.travelbank.pay.PayUtils;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.AlignTextView;
import com.dallevio.travelbank.view.CircleImageView;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.MyListView;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UserInformationActivity extends AbstractActivity {

	/**
	 * Gallery pick request; onActivityResult passes the chosen image's Uri on to the crop step.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 1;

	/**
	 * Camera capture request; the photo is written to mFilePath and then cropped.
	 */
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

	/**
	 * Crop request; the cropped file at mCropPath is shown as the avatar and uploaded.
	 */
	public static final int REQUEST_CODE_CROP_PICK = 3;

	private RelativeLayout rlHeadLayout;

	private ImageButton ibBack;

	private TextView tvTitle;

	private ImageButton ibHome;

	private ScrollView scrollView;

	private CustomHead userHead;

	private ImageView userStar;

	private TextView employeeNum;

	private TextView beEmployeeNum;

	private TextView leifengNum;

	private LinearLayout llTipLayout;

	private EditText etGender;

	private EditText etVocation;

	private EditText etAddress;

	private EditText etSkill;

	private EditText etGoHas;

	private EditText etGoWant;

	private HorizontalScrollView hsvImagesLayout;

	private LinearLayout llImages;

	private EditText etComment;

	private TextView tvCommentHint;

	private ImageView ivSend;

	private MyListView lvEvaluationList;

	private RelativeLayout rlBottomLayoutSave;

	private TextView tvSave;

	private RelativeLayout rlBottomLayout;

	private TextView tvReward;

	private TextView tvInvite;

	private TextView tvPay;

	private SelectPicPop menuWindow;

	private TextView btnGender;

	private TextView btnVocation;

	private TextView btnAddress;

	private TextView btnSkill;

	/**
	 * Output file for the camera, chosen in getImageFromCamera before the camera starts and read
	 * again in onActivityResult. The name comes from uptime millis, so each capture gets a new
	 * file.
	 */
	private String mFilePath;

	/**
	 * Output file for the crop step. cropImageUri replaces it on every crop, so only the latest
	 * crop can be uploaded.
	 */
	private String mCropPath;

	/**
	 * Server-side path of the uploaded avatar, taken from the upload response message. upLoading
	 * sends it as an empty string when no upload has stored a path.
	 */
	private String mServerPath;

	/**
	 * Starts true so the profile can be saved without changing the avatar. It goes false when a
	 * cropped image starts uploading and back to true when that upload finishes, so upLoading
	 * blocks a save only while an upload is in progress.
	 */
	private boolean isUploadSuccess = true;

	/**
	 * Id of the profile shown. It is -1 when the intent has no "comment_id" extra. It is the
	 * target for comments, invites, rewards and chat. Comparing it with the logged-in id decides
	 * between edit and view mode.
	 */
	private int mCommentUserId;

	/**
	 * Order number returned by addReward and read by addRewardUpdate after payment. Only the most
	 * recent order is kept; a new reward overwrites it.
	 */
	private String rewardOrderNo;

	// 评论列表adapter
	private CommonAdapter<UserCommentBean> mCommentAdapter;

	/**
	 * Account of the logged-in user, captured from MDKApplication.userInfo when a save is
	 * attempted; its id becomes the owner of the saved profile.
	 */
	private UserAccountInfo user;

	/**
	 * Handles the PayUtils result for a reward. Status "9000" is treated as success and triggers
	 * addRewardUpdate. Status "8000" shows a toast saying the payment result is still being
	 * confirmed. Any other status shows a payment-failed toast. Only the success case updates the
	 * order on the server.
	 */
	private final PayUtils.OnPayCompleteListener mPayListener = new PayUtils.OnPayCompleteListener() {

		@Override
		public void onComplete(PayResult payResult) {
			if ("9000".equals(payResult.getResultStatus())) {
				// 打赏成功后更新打赏信息
				addRewardUpdate();
			} else if ("8000".equals(payResult
					.getResultStatus())) {
				UIUtils.showToastShort("支付结果确认中");
			} else {
				UIUtils.showToastShort("支付失败");
			}
		}
	};

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The pop-up is dismissed before the id is checked, so it closes on every tap,
			// including ids that match neither case.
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

	/**
	 * 文件上传http回调
	 * 
	 */
	private ApiResponseHandler fileUploadHandler = new ApiResponseHandler(this) {

		// A non-zero result shows the server message. On result 0 the message body is the stored
		// image path, which the next save sends.
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			if (apiResponse.getResult() != 0) {
				UIUtils.showToastShort(apiResponse.getMessage());
			} else {
				isUploadSuccess = true;
				mServerPath = apiResponse.getMessage();
			}
		}

		@Override
		public void onFinish() {
			isUploadSuccess = true; // 上传已结束（失败时沿用原头像），可以保存
		}

	};

	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_information;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (intent != null) {
			mCommentUserId = intent.getIntExtra("comment_id", -1);
		} else {
			mCommentUserId = MDKApplication.userInfo.getId();
		}
	}

	@Override
	protected void setupView() {
		// Binds every view field. formatViews, setListener and populateData dereference these
		// fields, so this binding has to happen first.
		super.setupView();

		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);

		scrollView = (ScrollView) findViewById(R.id.scrollview);

		userHead = (CustomHead) findViewById(R.id.user_head);
		userStar = (ImageView) findViewById(R.id.user_stars);

		employeeNum = (TextView) findViewById(R.id.employeeNum);
		beEmployeeNum = (TextView) findViewById(R.id.beEmployeeNum);
		leifengNum = (TextView) findViewById(R.id.leifengNum);

		llTipLayout = (LinearLayout) findViewById(R.id.user_tip_layout);
		etGender = (EditText) findViewById(R.id.gender_edit);
		etVocation = (EditText) findViewById(R.id.vocation_edit);
		etAddress = (EditText) findViewById(R.id.address_edit);
		etSkill = (EditText) findViewById(R.id.skill_edit);
		etGoHas = (EditText) findViewById(R.id.goHas_edit);
		etGoWant = (EditText) findViewById(R.id.goWant_edit);

		btnGender = (TextView) findViewById(R.id.gender_button);
		btnVocation = (TextView) findViewById(R.id.vocation_button);
		btnAddress = (TextView) findViewById(R.id.address_button);
		btnSkill = (TextView) findViewById(R.id.skill_button);

		hsvImagesLayout = (HorizontalScrollView) findViewById(R.id.user_images_layout);
		llImages = (LinearLayout) findViewById(R.id.user_images);

		etComment = (EditText) findViewById(R.id.user_comment);
		tvCommentHint = (TextView) findViewById(R.id.user_comment_hint);
		ivSend = (ImageView) findViewById(R.id.user_send);
		lvEvaluationList = (MyListView) findViewById(R.id.user_evaluation_list);

		rlBottomLayoutSave = (RelativeLayout) findViewById(R.id.user_bottom_layout_save);
		tvSave = (TextView) findViewById(R.id.user_save);

		rlBottomLayout = (RelativeLayout) findViewById(R.id.user_bottom_layout);
		tvReward = (TextView) findViewById(R.id.user_reward);
		tvInvite = (TextView) findViewById(R.id.user_invite);
		tvPay = (TextView) findViewById(R.id.user_pay);
	}

	@Override
	protected void formatViews() {
		// Sets sizes, margins, paddings, text sizes and compound-drawable icons through
		// LayoutUtil. The numeric arguments are passed unchanged to LayoutUtil, which scales them.
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle,
				UIUtils.getString(R.string.user_name));

		// The avatar image is a 180 by 180 square, with 30 above and 16 below the head view.
		LayoutUtil.formatCommonSize(userHead.getHeadView(), 180, 180);
		LayoutUtil.formatCommonMargin(userHead, 0, 30, 0, 16);
		LayoutUtil.formatCommonMargin(userStar, 0, 0, 0, 26);

		TextView employeeNumNumText = (TextView) findViewById(R.id.employeeNum_text);
		TextView beEmployeeNumNumText = (TextView) findViewById(R.id.beEmployeeNum_text);
		TextView leifengNumNumText = (TextView) findViewById(R.id.leifengNum_text);

		LayoutUtil.formatCommonTextView(employeeNumNumText, 28, 0, 0);
		LayoutUtil.formatCommonTextView(beEmployeeNumNumText, 28, 0, 0);
		LayoutUtil.formatCommonTextView(leifengNumNumText, 28, 0, 0);

		LayoutUtil.formatCommonMargin(employeeNumNumText, 0, 0, 13, 0);
		LayoutUtil.formatCommonMargin(beEmployeeNumNumText, 0, 0, 13, 0);
		LayoutUtil.formatCommonMargin(leifengNumNumText, 0, 0, 13, 0);

		// Each counter label gets a 24 by 24 icon on its right with a padding of 14.
		LayoutUtil.formatCompoundDrawablesRight(employeeNumNumText,
				R.drawable.img_user_one, 24, 24, 14);
		LayoutUtil.formatCompoundDrawablesRight(beEmployeeNumNumText,
				R.drawable.img_user_two, 24, 24, 14);
		LayoutUtil.formatCompoundDrawablesRight(leifengNumNumText,
				R.drawable.img_user_three, 24, 24, 14);

		LayoutUtil.formatCommonSize(findViewById(R.id.user_top_layout), 0, 110);

		LayoutUtil.formatCommonPadding(findViewById(R.id.user_top_layout), 0,
				10, 0, 5);

		LayoutUtil.formatCommonMargin(llTipLayout, 0, 25, 0, 0);

		// The six profile rows come in pairs: gender/vocation, address/skill and goHas/goWant.
		// Only the first row of each pair gets a top margin of 25, so the second row sits directly
		// under it.
		LayoutUtil.formatCommonMargin(findViewById(R.id.gender_layout), 0, 25,
				0, 0);
		LayoutUtil.formatCommonPadding(findViewById(R.id.gender_layout), 40,
				20, 20, 20);
		LayoutUtil.formatCompoundDrawablesLeft(
				(TextView) findViewById(R.id.gender_text),
				R.drawable.img_user_gender, 24, 24, 15);
		LayoutUtil.formatCommonTextView(
				(TextView) findViewById(R.id.gender_text), 28, 0, 0);
		LayoutUtil.formatCommonTextView(etGender, 28, 0, 0);
		LayoutUtil.formatCommonMargin(etGender, 0, 0, 15, 0);
		// The small dot beside the gender field is sized 15 by 15; vocation, address and skill get
		// the same.
		LayoutUtil.formatCommonSize(findViewById(R.id.gender_dot), 15, 15);

		LayoutUtil.formatCommonPadding(findViewById(R.id.vocation_layout), 40,
				20, 20, 20);
		LayoutUtil.formatCompoundDrawablesLeft(
				(TextView) findViewById(R.id.vocation_text),
				R.drawable.img_user_vocation, 24, 24, 15);
		LayoutUtil.formatCommonTextView(
				(TextView) findViewById(R.id.vocation_text), 28, 0, 0);
		LayoutUtil.formatCommonTextView(etVocation, 28, 0, 0);
		LayoutUtil.formatCommonMargin(etVocation, 0, 0, 15, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.vocation_dot), 15, 15);

		LayoutUtil.formatCommonMargin(findViewById(R.id.address_layout), 0, 25,
				0, 0);
		LayoutUtil.formatCommonPadding(findViewById(R.id.address_layout), 40,
				20, 20, 20);
		LayoutUtil.formatCompoundDrawablesLeft(
				(TextView) findViewById(R.id.address_text),
				R.drawable.img_user_address, 24, 24, 15);
		LayoutUtil.formatCommonTextView(
				(TextView) findViewById(R.id.address_text), 28, 0, 0);
		LayoutUtil.formatCommonTextView(etAddress, 28, 0, 0);
		LayoutUtil.formatCommonMargin(etAddress, 0, 0, 15, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.address_dot), 15, 15);

		LayoutUtil.formatCommonPadding(findViewById(R.id.skill_layout), 40, 20,
				20, 20);
		LayoutUtil.formatCompoundDrawablesLeft(
				(TextView) findViewById(R.id.skill_text),
				R.drawable.img_user_skill, 24, 24, 15);
		LayoutUtil.formatCommonTextView(
				(TextView) findViewById(R.id.skill_text), 28, 0, 0);
		LayoutUtil.formatCommonTextView(etSkill, 28, 0, 0);
		LayoutUtil.formatCommonMargin(etSkill, 0, 0, 15, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.skill_dot), 15, 15);

		LayoutUtil.formatCommonMargin(findViewById(R.id.goHas_layout), 0, 25,
				0, 0);
		LayoutUtil.formatCommonPadding(findViewById(R.id.goHas_layout), 40, 20,
				20, 20);
		// The goHas row reuses the address icon and the goWant row reuses the skill icon. No dot
		// is sized for these two rows, and their edit fields take a right margin of 30 instead of
		// 15.
		LayoutUtil.formatCompoundDrawablesLeft(
				(TextView) findViewById(R.id.goHas_text),
				R.drawable.img_user_address, 24, 24, 15);
		LayoutUtil.formatCommonTextView(
				(TextView) findViewById(R.id.goHas_text), 28, 0, 0);
		LayoutUtil.formatCommonTextView(etGoHas, 28, 0, 0);
		LayoutUtil.formatCommonMargin(etGoHas, 0, 0, 30, 0);

		LayoutUtil.formatCommonPadding(findViewById(R.id.goWant_layout), 40,
				20, 20, 20);
		LayoutUtil.formatCompoundDrawablesLeft(
				(TextView) findViewById(R.id.goWant_text),
				R.drawable.img_user_skill, 24, 24, 15);
		LayoutUtil.formatCommonTextView(
				(TextView) findViewById(R.id.goWant_text), 28, 0, 0);
		LayoutUtil.formatCommonTextView(etGoWant, 28, 0, 0);
		LayoutUtil.formatCommonMargin(etGoWant, 0, 0, 30, 0);

		LayoutUtil.formatCommonMargin(hsvImagesLayout, 0, 35, 0, 35);
		LayoutUtil.formatCommonPadding(hsvImagesLayout, 24);

		LayoutUtil.formatCommonEditText(etComment, 0, 28, 0, 180, 0, 10);
		LayoutUtil.formatCommonMargin(etComment, 24);
		LayoutUtil.formatCommonTextView(tvCommentHint, 30, 0, 0);
		LayoutUtil.formatCommonMargin(ivSend, 0, 55, 0, 45);

		LayoutUtil.formatCommonMargin(rlBottomLayoutSave, 0, 70, 0, 70);
		LayoutUtil.formatCommonMargin(rlBottomLayout, 0, 70, 0, 70);
		LayoutUtil.formatCommonMargin(tvReward, 149, 0, 0, 0);
		LayoutUtil.formatCommonMargin(tvPay, 0, 0, 70, 0);

	}

	@Override
	protected void setListener() {
		// Wires the header buttons, the avatar pop-up, the four list pickers and the bottom
		// actions. Inside the anonymous listeners getAbsActvity() stands in for the activity,
		// because this refers to the listener there.
		super.setListener();
		ibBack.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		ibHome.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
			}
		});

		userHead.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// 实例化SelectPicPop
				menuWindow = new SelectPicPop(getAbsActvity(), itemsOnClick);
				// 显示窗口
				menuWindow.setAnimationStyle(R.style.MyDialogStyleBottom);
				menuWindow.showAtLocation(
						getAbsActvity().findViewById(
								R.id.user_bottom_layout_save),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// 选择性别
		btnGender.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// The choice dialog lists the genderList resource array, and the tapped position
				// indexes that same list; this dialog is given a height of 250.
				String[] stringArray = getResources().getStringArray(
						R.array.genderList);
				final List<String> mGenderList = Arrays.asList(stringArray);
				UserChoiceDialog dialog = new UserChoiceDialog(
						getAbsActvity(), mGenderList);
				dialog.setHeight(250);
				dialog.setOnChoiceListener(new UserChoiceDialog.UserChoiceListener() {

					@Override
					public void onChoiceClick(int position) {
						etGender.setText(mGenderList.get(position));
					}
				});
				dialog.show();
			}
		});

		// 选择行业
		btnVocation.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				String[] stringArray = getResources().getStringArray(
						R.array.vocationList);
				final List<String> mVocationList = Arrays.asList(stringArray);
				UserChoiceDialog dialog = new UserChoiceDialog(
						getAbsActvity(), mVocationList);
				dialog.setOnChoiceListener(new UserChoiceDialog.UserChoiceListener() {

					@Override
					public void onChoiceClick(int position) {
						// The last entry of the vocation list acts as a free-text option. Choosing
						// it hides the picker button and focuses the edit field so the user can
						// type a value. With 10 entries, position 9 does this and positions 0 to 8
						// fill the field with their text.
						if (position == mVocationList.size() - 1) {
							btnVocation.setVisibility(View.GONE);
							etVocation.requestFocus();
						} else {
							etVocation.setText(mVocationList.get(position));
						}
					}
				});
				dialog.show();
			}
		});

		etVocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the field loses focus, the picker button is shown again, whether or not
				// anything was typed.
				if (!hasFocus) {
					btnVocation.setVisibility(View.VISIBLE);
				}

			}
		});

		// 选择地址
		btnAddress.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				String[] stringArray = getResources().getStringArray(
						R.array.addressList);
				final List<String> mAddressList = Arrays.asList(stringArray);
				UserChoiceDialog dialog = new UserChoiceDialog(
						getAbsActvity(), mAddressList);
				dialog.setHeight(460);
				dialog.setOnChoiceListener(new UserChoiceDialog.UserChoiceListener() {

					@Override
					public void onChoiceClick(int position) {
						// Same free-text rule as vocation: the last address entry switches to
						// typing, and any other entry fills the field.
						if (position == mAddressList.size() - 1) {
							btnAddress.setVisibility(View.GONE);
							etAddress.requestFocus();
						} else {
							etAddress.setText(mAddressList.get(position));
						}
					}
				});
				dialog.show();
			}
		});

		etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Restores the address picker button when typing ends.
				if (!hasFocus) {
					btnAddress.setVisibility(View.VISIBLE);
				}

			}
		});

		// 选择技能
		btnSkill.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				String[] stringArray = getResources().getStringArray(
						R.array.skillList);
				final List<String> mSkillList = Arrays.asList(stringArray);
				UserChoiceDialog dialog = new UserChoiceDialog(
						getAbsActvity(), mSkillList);
				dialog.setHeight(460);
				dialog.setOnChoiceListener(new UserChoiceDialog.UserChoiceListener() {

					@Override
					public void onChoiceClick(int position) {
						// Same free-text rule for skills; the last entry hides the picker and
						// focuses the field.
						if (position == mSkillList.size() - 1) {
							btnSkill.setVisibility(View.GONE);
							etSkill.requestFocus();
						} else {
							etSkill.setText(mSkillList.get(position));
						}
					}
				});
				dialog.show();
			}
		});

		etSkill.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Restores the skill picker button when typing ends.
				if (!hasFocus) {
					btnSkill.setVisibility(View.VISIBLE);
				}

			}
		});

		ivSend.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				sendComment();
			}
		});

		tvSave.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				upLoading();
			}
		});

		tvReward.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// This button opens a RongIM private chat with the shown user, using the id as a
				// string target. An id of -1 means no id came with the intent, so chat is refused
				// with a toast.
				if (mCommentUserId == -1) {
					UIUtils.showToastLong("该用户暂不能进行聊天");
				} else {
					// 发起私聊
					RongIM.getInstance().startPrivateChat(getAbsActvity(),
							String.valueOf(mCommentUserId), "聊天");
				}
			}
		});

		tvInvite.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// The invite text must be shorter than 30 characters: 29 characters are sent and
				// 30 are rejected. On rejection the dialog stays open so the text can be
				// shortened. On acceptance it is dismissed right after the request is sent.
				final BlurStringDialog mInviteDialog = BlurStringDialog
						.newInstance(UIUtils.getString(R.string.input_invite));
				mInviteDialog.show(getSupportFragmentManager(), "mRewardDialog");
				mInviteDialog
						.setBlurDialogClickListener(new BlurStringDialog.BlurStringDialogClickListener() {

							@Override
							public void onBlurDialogClick(String etString) {
								if (etString.length() < 30) {
									sendInvite(etString);
									mInviteDialog.dismiss();
								} else {
									UIUtils.showToastShort("约请内容过长");
								}
							}
						});
			}
		});

		tvPay.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// The amount is accepted only if it has fewer than 8 characters and
				// StringUtils.isMoney accepts it. For example "99.50" (5 characters) can pass,
				// while "12345678" (8 characters) is always rejected. The dialog stays open after
				// an invalid amount.
				final BlurDialog mPayDialog = BlurDialog.newInstance(UIUtils
						.getString(R.string.input_pay));
				mPayDialog.show(getSupportFragmentManager(), "mPayDialog");
				mPayDialog
						.setBlurDialogClickListener(new BlurDialog.BlurDialogClickListener() {

							@Override
							public void onBlurDialogClick(String etString) {
								if (etString.length() < 8 && StringUtils.isMoney(etString)) {
									addReward(Double.parseDouble(etString));
									mPayDialog.dismiss();
								}else{
									UIUtils.showToastShort(R.string.money_format_not);
								}
							}
						});
			}
		});
	}

	@Override
	protected void populateData() {
		// Picks the mode, then starts the requests. Both bottom bars are toggled with INVISIBLE
		// rather than GONE, so each keeps its layout space. The adapter is created before
		// getEvaluationInfo because its callback appends into mCommentAdapter.
		super.populateData();
		if (mCommentUserId == MDKApplication.userInfo.getId()) {
			rlBottomLayoutSave.setVisibility(View.VISIBLE);
			rlBottomLayout.setVisibility(View.INVISIBLE);

			setEditTextEnable(true);
			llTipLayout.setVisibility(View.GONE);
		} else {
			rlBottomLayoutSave.setVisibility(View.INVISIBLE);
			rlBottomLayout.setVisibility(View.VISIBLE);

			setEditTextEnable(false);
			llTipLayout.setVisibility(View.VISIBLE);
		}
		getUserInfo(mCommentUserId);

		initCommentAdatper();
		getEvaluationInfo(mCommentUserId);
		initCommentEditText();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 请求全部取消
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	/**
	 * Enables or disables, together, avatar tapping, the six profile fields and the four picker
	 * buttons. The comment box and send button are not included, so visitors can still comment in
	 * view mode.
	 */
	private void setEditTextEnable(boolean flag) {
		userHead.setEnabled(flag);
		etGender.setEnabled(flag);
		etVocation.setEnabled(flag);
		etAddress.setEnabled(flag);
		etSkill.setEnabled(flag);
		etGoHas.setEnabled(flag);
		etGoWant.setEnabled(flag);

		btnGender.setEnabled(flag);
		btnVocation.setEnabled(flag);
		btnAddress.setEnabled(flag);
		btnSkill.setEnabled(flag);
	}

	/**
	 * 监听评论输入框
	 */
	private void initCommentEditText() {
		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint overlay is shown only while the trimmed text is empty, so a box holding
				// only spaces still shows the hint.
				if (StringUtils.isEmpty(etComment.getText().toString().trim())) {
					tvCommentHint.setVisibility(View.VISIBLE);
				} else {
					tvCommentHint.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 添加评论信息
	 */
	private void sendComment() {
		// The text is trimmed first, so whitespace-only input is rejected before any request is
		// made.
		String comment = etComment.getText().toString().trim();
		if (StringUtils.isEmpty(comment)) {
			UIUtils.showToastShort(R.string.input_content_not);
			return;
		} else {
			// The author is the logged-in user and the target is the shown profile. On result 0
			// the box is cleared and the comment list is fetched again.
			Api.addCommentInfo(MDKApplication.userInfo.getId(), mCommentUserId,
					comment, new ApiResponseHandler(this) {

						@Override
						public void onSuccess(ApiResponse apiResponse) {
							if (apiResponse.getResult() == 0) {
								etComment.setText("");
								getEvaluationInfo(mCommentUserId);
							} else {
								UIUtils.showToastShort(apiResponse.getMessage());
							}
						}

					});
		}
	}

	/**
	 * 获取评论信息
	 * 
	 * @param userid
	 */
	private void getEvaluationInfo(Integer userid) {
		// Parses the message body as a JSON array of UserCommentBean and passes it to the
		// adapter's append with true. A null or empty list shows the no_more toast and leaves the
		// adapter unchanged.
		Api.getCommentInfo(userid, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() == 0) {
					List<UserCommentBean> mCommentDatas = JSONArray.parseArray(
							apiResponse.getMessage(), UserCommentBean.class);
					if (mCommentDatas == null || mCommentDatas.size() == 0) {
						UIUtils.showToastShort(R.string.no_more);
					} else {
						mCommentAdapter.append(mCommentDatas, true);
						mCommentAdapter.notifyDataSetChanged();
					}
				} else {
					UIUtils.showToastShort(apiResponse.getMessage());
				}
			}

		});
	}

	/**
	 * 用户评论列表Adapter
	 */
	private void initCommentAdatper() {
		// The adapter starts with no data. convert sets sizes, margins and pixel text sizes on
		// each row every time it binds, then fills in the avatar, name and comment text from the
		// bean.
		mCommentAdapter = new CommonAdapter<UserCommentBean>(this, null,
				R.layout.item_user_evaluation) {

			@Override
			public void convert(ViewHolder helper, UserCommentBean item,
					int position) {
				CircleImageView ivAvatar = helper
						.getView(R.id.item_user_avatar);
				TextView tvName = helper.getView(R.id.item_user_name);
				TextView tvLine = helper.getView(R.id.item_user_line);
				AlignTextView tvContent = helper
						.getView(R.id.item_user_content);

				LayoutUtil.formatCommonSize(ivAvatar, 60, 60);
				LayoutUtil.formatCommonMargin(ivAvatar, 50, 20, 29, 20);

				LayoutUtil.formatCommonMargin(tvLine, 25, 0, 35, 0);

				LayoutUtil.formatCommonMargin(tvContent, 0, 20, 30, 20);

				tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						Constants.FONT_26);
				tvLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_30);
				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						Constants.FONT_26);

				ImageUtils.loadImage(ivAvatar, item.getCommUserAvatar());
				tvName.setText(item.getCommUserName());
				tvContent.setText(item.getComment());
			}
		};
		lvEvaluationList.setAdapter(mCommentAdapter);
		scrollView.smoothScrollTo(0, 20);
	}

	/**
	 * 发送约请
	 * 
	 * @param content
	 */
	private void sendInvite(String content) {
		// Shows a loading dialog that onFinish dismisses whether the request succeeds or fails.
		// Unlike addCommentInfo, sendInvite takes the target id first and the sender id second.
		// The server message is toasted whatever the result code.
		showProgressDialog(R.string.loading);
		Api.sendInvite(mCommentUserId, MDKApplication.userInfo.getId(),
				content, new ApiResponseHandler(this) {

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						UIUtils.showToastShort(apiResponse.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissDialog();
					}
				});
	}

	/**
	 * 打赏
	 * 
	 * @param money
	 */
	private void addReward(final double money) {
		// Creates the reward order on the server: payer is the logged-in user, payee is the shown
		// user, plus the amount, with zeros and empty strings for the remaining parameters. On
		// result 0 the message is the order number, which is stored before PayUtils is started.
		// The amount is passed as String.valueOf(double), so 5 becomes "5.0".
		showProgressDialog(R.string.loading);
		Api.addReward(MDKApplication.userInfo.getId(), mCommentUserId, money,
				0, 0, "", "", "", "", new ApiResponseHandler(this) {

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						if (apiResponse.getResult() == 0) {
							rewardOrderNo = apiResponse.getMessage();
							PayUtils.getInstance(getAbsActvity()).pay(
									"打赏", "打赏金钱", String.valueOf(money), mPayListener);
						} else {
							UIUtils.showToastShort(apiResponse.getMessage());
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissDialog();
					}
				});
	}

	/**
	 * 支付成功后更新打赏订单状态
	 */
	private void addRewardUpdate() {
		// Reports the stored order number with status 1 once mPayListener sees a successful
		// payment. A success toast appears on result 0; otherwise the server message is shown.
		showProgressDialog(R.string.loading);
		Api.addRewardUpdate(this.rewardOrderNo, 1, "",
				new ApiResponseHandler(this) {

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						if (apiResponse.getResult() == 0) {
							UIUtils.showToastLong("奖他成功");
						} else {
							UIUtils.showToastLong(apiResponse.getMessage());
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the avatar and
		// paths unchanged. The three request codes are distinct, so at most one branch runs per
		// result. Gallery and camera results both go on to a 600 by 600 crop, whose result comes
		// back here under REQUEST_CODE_CROP_PICK.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE
					&& data.getData() != null) {
				// 从图库中选择
				Uri uri = data.getData();
				cropImageUri(uri, 600, 600, REQUEST_CODE_CROP_PICK);
			}
			if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// 调用相机拍照
				Uri uri = Uri.fromFile(new File(mFilePath));
				cropImageUri(uri, 600, 600, REQUEST_CODE_CROP_PICK);
			}
			if (requestCode == REQUEST_CODE_CROP_PICK) {
				// 直接上传
				isUploadSuccess = false;
				Bitmap bitmap = BitmapFactory.decodeFile(mCropPath);
				userHead.getHeadImg().setImageBitmap(bitmap);
				Api.uploadBytes(new File(mCropPath), fileUploadHandler);
			}

		}
	}

	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// A fresh file name based on uptime millis is stored in mCropPath before the crop activity
		// starts, because onActivityResult reads the cropped image from that field.
		mCropPath = StorageUtils.DEFAULT_IMAGE_PATH + SystemClock.uptimeMillis()
				+ ".JPEG";
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the crop activity is asked to write the
		// image to mCropPath instead of returning a bitmap in the result intent. The aspect ratio
		// is fixed at 1:1 and the output size is the given outputX by outputY.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				mCropPath)));
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 从图库中取得图片
	 */
	protected void getImageFromAlbum() {
		// Opens a gallery picker for any image type. The chosen image comes back as the data Uri
		// of the result intent.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 点击拍照按钮通过相机获取图片
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// The output path is chosen before the camera starts, because the camera writes the full
		// photo to the EXTRA_OUTPUT location given here.
		mFilePath = StorageUtils.DEFAULT_IMAGE_PATH + SystemClock.uptimeMillis()
				+ ".JPEG";
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mFilePath)));
		startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 保存数据
	 */
	protected void upLoading() {
		// Gender is read from the field text: text containing 男 becomes 1, otherwise text
		// containing 女 becomes 0, and anything else aborts the save with a toast. The 男 check
		// comes first, so text containing both characters maps to 1. These codes match
		// getUserInfo, which shows 0 as R.string.girl and any other value as R.string.boy.
		int gender;
		String genderText = etGender.getText().toString();
		if (genderText.contains("男")) {
			gender = 1;
		} else if (genderText.contains("女")) {
			gender = 0;
		} else {
			UIUtils.showToastLong("性别格式错误");
			return;
		}
		String vocation = etVocation.getText().toString().trim();
		String address = etAddress.getText().toString().trim();
		String skill = etSkill.getText().toString().trim();
		String been = etGoHas.getText().toString().trim();
		String wantToGo = etGoWant.getText().toString().trim();
		// Vocation, address and skill are required and checked in that order; only the first
		// missing one is reported. The two travel fields may be empty.
		if (StringUtils.isEmpty(vocation)) {
			UIUtils.showToastLong("行业为必填项");
		} else if (StringUtils.isEmpty(address)) {
			UIUtils.showToastLong("常住为必填项");
		} else if (StringUtils.isEmpty(skill)) {
			UIUtils.showToastLong("擅长为必填项");
		} else {
			user = MDKApplication.userInfo;
			// No save is sent while an avatar upload is in progress; the user has to tap save
			// again after it finishes.
			if (!isUploadSuccess) {
				UIUtils.showToastLong("头像上传中。。。");
			} else {
				if (StringUtils.isEmpty(mServerPath)) {
					mServerPath = "";
				}
				showProgressDialog(R.string.progress_uploading);
				Api.upLoadingInformation(user.getId(), mServerPath, gender,
						vocation, address, skill, been, wantToGo,
						new ApiResponseHandler(this) {

							@Override
							public void onSuccess(ApiResponse apiResponse) {
								// On result 0 the message is the updated account as JSON. It
								// replaces MDKApplication.userInfo, so other screens reading that
								// field see the new profile, and then this screen closes.
								if (apiResponse.getResult() == 0) {
									UIUtils.showToastShort("保存信息成功");
									UserAccountInfo accountInfo = JSON
											.parseObject(apiResponse
													.getMessage(),
													UserAccountInfo.class);
									MDKApplication.userInfo = accountInfo;
									finish();
								} else {
									UIUtils.showToastShort(apiResponse
											.getMessage());
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								dimissDialog();
							}

						});
			}
		}
	}

	/**
	 * 获取用户详情数据
	 */
	private void getUserInfo(Integer userid) {
		showProgressDialog(R.string.loading);
		// Fills the whole profile from one UserDetailBean parsed from the message. The loading
		// dialog shown before the request is dismissed in onFinish on both success and failure.
		Api.getUserInfo(userid, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() != 0) {
					UIUtils.showToastShort(apiResponse.getMessage());
				} else {
					UserDetailBean mUserDetail = JSONObject.parseObject(
							apiResponse.getMessage(), UserDetailBean.class);
					// An empty small-picture value falls back to the launcher icon; otherwise the
					// avatar is loaded from the given value.
					if (StringUtils.isEmpty(mUserDetail.getPicturesmall())) {
						ImageUtils.loadImageRes(userHead.getHeadImg(), R.drawable.ic_launcher);
					}else{
						ImageUtils.loadImage(userHead.getHeadImg(),
								mUserDetail.getPicturesmall());
					}
					LogicUtils.setStar(userStar, mUserDetail.getStarPoint());
					// The username is passed through EncoderUtils.decodeUnicode before it becomes
					// the header title.
					tvTitle.setText(EncoderUtils.decodeUnicode(mUserDetail.getUsername()));
					employeeNum.setText(String.valueOf(mUserDetail
							.getEmployeeNum()));
					beEmployeeNum.setText(String.valueOf(mUserDetail
							.getBeEmployeeNum()));
					leifengNum.setText(String.valueOf(mUserDetail
							.getLeifengNum()));

					// A gender of 0 shows R.string.girl and every other value shows R.string.boy.
					// Text fields pass through formatNullString so null values are not written
					// into them directly.
					etGender.setText(mUserDetail.getGender() == 0 ? R.string.girl
							: R.string.boy);
					etVocation.setText(StringUtils.formatNullString(mUserDetail
							.getVocation()));
					etAddress.setText(StringUtils.formatNullString(mUserDetail
							.getAddress()));
					etSkill.setText(StringUtils.formatNullString(mUserDetail
							.getSkill()));
					etGoHas.setText(StringUtils.formatNullString(mUserDetail
							.getBeen()));
					etGoWant.setText(StringUtils.formatNullString(mUserDetail
							.getWantToGo()));

					List<String> piculs = mUserDetail.getPiculs();
					// Each picture becomes a new ImageView appended to llImages; existing children
					// are not removed first.
					for (int i = 0; i < piculs.size(); i++) {
						ImageView imageView = new ImageView(getAbsActvity());
						// Width and height both go through computeWidth, so the 207:144 proportion
						// holds at any screen scale. The 24 right margin spaces the pictures in
						// the horizontal strip.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								ScreenAdapter.getIntance().computeWidth(207),
								ScreenAdapter.getIntance().computeWidth(144));
						layoutParams.setMargins(0, 0, ScreenAdapter
								.getIntance().computeWidth(24), 0);
						imageView.setLayoutParams(layoutParams);
						imageView
								.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageUtils.loadImage(imageView, piculs.get(i));
						llImages.addView(imageView);
					}

				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dimissDialog();
			}

		});
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UserInformationActivity.class;
	}

}
