/*
 * Builds a post-composing screen where the user picks a square, one of three tags, optional photos
 * and an optional money reward, then submits the post. A tap on submit goes straight to handSubmit
 * when the shared photo path list Bimp.drr is empty; otherwise uploadFiles sends the files first
 * and feeds the returned URLs into handSubmit. handSubmit validates, turns the selected reward
 * slot into an amount and either starts a payment whose listener calls sendInvitation or calls
 * sendInvitation directly. submitHandler then clears the photo list and cached draft, calls
 * createOrder with the server message and opens the article list. The draft text, square name and
 * square id live in CacheUtils, so they are written in onPause and other screens and read back in
 * onStart.
 */
package com.dallevio.travelbank.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.SelectPicPop;
import com.dallevio.travelbank.pay.PayResult;
import com.dallevio.travelbank.pay.PayUtils;
import com.dallevio.travelbank.pay.PayUtils.OnPayCompleteListener;
import com.dallevio.travelbank.picture.Bimp;
import com.dallevio.travelbank.picture.PictureFolderActivity;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.DividerEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖
 *
 */
public class InvitationSendActivity extends AbstractActivity {
	
	/**
	 * Request code for the camera capture intent, matched in onActivityResult; no other request
	 * code is started from this screen.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	
	/**
	 * Log tag used by Logger.d calls in the upload and submit paths.
	 */
	private String tag = "SendInvitationActivity";

	private ImageButton ibBack, ibSel;
	private TextView tvSquare;
	private ImageView ivArrow;
	private TextView tvTag1, tvTag2, tvTag3;
	private DividerEditText etContent;// 内容
	
	// 选择图片布局
	private HorizontalScrollView hsvPhotoLayout;
	private LinearLayout llPhotoLayout;
		
	private ImageView ivTag;
	private ImageView ivReward;
	private TextView tvStroll;
	private TextView tvSubmit;
	
	/**
	 * Six reward slots in a fixed order, filled in setupView; index i maps to the amount computed
	 * in handSubmit (0, 1, 3, 5, 7, 9).
	 */
	private ImageView[] ivMoneyLists;// 奖励金钱集合

	private UserAccountInfo user;
    /**
     * Index of the selected reward slot, kept in 0..5 because setChecked only stores an index that
     * matched an array element.
     */
    private int clickPosition = 0;// 0,1,3,5,7,9-----position------0,1,2,3,4,5
    /**
     * Reward amount derived from clickPosition in handSubmit, then passed to payment,
     * sendInvitation and createOrder.
     */
    private int clickMoney = 0;
    /**
     * Square id read from the cache in onStart; -1 means none chosen, and handSubmit refuses to
     * submit in that case.
     */
    private int clickSquareId = 0;
    /**
     * Display text of the current tag; handSubmit compares it with the share-tag string to forbid
     * a reward on share posts.
     */
    private String clickTag = UIUtils.getString(R.string.tag1_zhaoren);
    private String fileName;
    /**
     * Comma-joined upload URLs built in handSubmit; the payment listener reads it later, so it
     * must be set before pay is called.
     */
    private StringBuffer mFileUrls;
    /**
     * URLs returned by the upload, rebuilt on each upload and set to null after a successful post.
     */
    private List<String> mPictureList;
    
    private SelectPicPop menuWindow; // 弹出框
	
	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return InvitationSendActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status bar flag is only available from KitKat on, and it is added before
		// super.onCreate so it is set before the base class inflates the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 		    
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        } // 透明状态栏
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutView() {
		return R.layout.activity_invitation;
	}

	@Override
	protected void setupView() {
		super.setupView();
		
		ibBack = (ImageButton) findViewById(R.id.invitation_back);
		ibSel = (ImageButton) findViewById(R.id.invitation_sel);
		tvSquare = (TextView) findViewById(R.id.invitation_square_list);
		ivArrow = (ImageView) findViewById(R.id.article_imageView2);
		tvTag1 = (TextView) findViewById(R.id.invitation_tag1);
		tvTag2 = (TextView) findViewById(R.id.invitation_tag2);
		tvTag3 = (TextView) findViewById(R.id.invitation_tag3);
		etContent = (DividerEditText) findViewById(R.id.invitation_content);
		ivTag = (ImageView) findViewById(R.id.invitation_tag);
		ivReward = (ImageView) findViewById(R.id.invitation_reward);
		tvStroll = (TextView) findViewById(R.id.invitation_stroll);
		tvSubmit = (TextView) findViewById(R.id.invitation_submit);
		
		hsvPhotoLayout = (HorizontalScrollView) findViewById(R.id.invitation_photo_hsv);
		llPhotoLayout = (LinearLayout) findViewById(R.id.invitation_photo_layout);
		
		// Array positions 0..5 map to views whose ids end in 0, 1, 3, 5, 7, 9, matching the reward
		// amounts computed later.
		ivMoneyLists = new ImageView[6];
        ivMoneyLists[0] = (ImageView) findViewById(R.id.invitation_money_0);
        ivMoneyLists[1] = (ImageView) findViewById(R.id.invitation_money_1);
        ivMoneyLists[2] = (ImageView) findViewById(R.id.invitation_money_3);
        ivMoneyLists[3] = (ImageView) findViewById(R.id.invitation_money_5);
        ivMoneyLists[4] = (ImageView) findViewById(R.id.invitation_money_7);
        ivMoneyLists[5] = (ImageView) findViewById(R.id.invitation_money_9);
	}
	
	@Override
	protected void formatViews() {
		super.formatViews();
		
		// LayoutUtil takes sizes and margins as unscaled numbers and scales them for the screen; a
		// 0 size argument is passed where only the other dimension is set.
		LayoutUtil.formatCommonSize(findViewById(R.id.invitation_header_layout), 0, 128);
		LayoutUtil.formatCommonMargin(findViewById(R.id.invitation_top_layout), 25, 21, 25, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.invitation_bottom_layout), 680, 100);
		LayoutUtil.formatCommonMargin(findViewById(R.id.invitation_bottom_layout), 20, 0, 20, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.invitation_bottom_layout2), 0, 100);
		LayoutUtil.formatCommonMargin(findViewById(R.id.invitation_bottom_layout2), 13, 0, 13, 0);
		
		LayoutUtil.formatCommonMargin(hsvPhotoLayout, 25, 0, 25, 0);
		LayoutUtil.formatCommonSize(llPhotoLayout, 670, 128);
		
		LayoutUtil.formatCommonMargin(ibBack, 68, 0, 0, 36);
		LayoutUtil.formatCommonMargin(ibSel, 31, 0, 68, 36);
		LayoutUtil.formatCommonTextView(tvSquare, 26, 0, 0);
		LayoutUtil.formatCommonMargin(tvSquare, 0, 0, 0, 40);
		LayoutUtil.formatCommonMargin(ivArrow, 0, 0, 32, 46);
		LayoutUtil.formatCommonMargin(tvTag2, 9, 0, 9, 0);
		LayoutUtil.formatCommonMargin(etContent, 25, 18, 25, 0);
		
		LayoutUtil.formatCommonMargin(ivReward, 0, 45, 0, 37);
		LayoutUtil.formatCommonMargin(tvStroll, 0, 0, 138, 0);
		LayoutUtil.formatCommonMargin(tvSubmit, 0, 43, 0, 54);
		LayoutUtil.formatCommonSize(ivReward, 80, 80);
		// Every reward slot starts unselected; setChecked in onStart then selects the remembered
		// slot.
		for(int i = 0; i < ivMoneyLists.length; i++){
			LayoutUtil.formatCommonSize(ivMoneyLists[i], 80, 80);
			ivMoneyLists[i].setSelected(false);
		}			
		tvStroll.setPadding(LayoutUtil.format(40), 0, 0, 0);
		tvSubmit.setPadding(LayoutUtil.format(45), 0, 0, 0);
		
		LayoutUtil.formatCommonSize(tvTag1, 216, 0);
		LayoutUtil.formatCommonSize(tvTag2, 216, 0);
		LayoutUtil.formatCommonSize(tvTag3, 216, 0);
		// Line spacing is scaled from the same unit as the layout values so the divider lines of
		// the edit text stay aligned with the text.
		etContent.setLineSpacing(ScreenAdapter.getIntance().computeWidth(65), 0f);
	}

	@Override
	protected void setListener() {
		ibBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		
		// Both the selector button and the square label open the city list; the chosen square
		// comes back through the cache read in onStart, not through a result intent.
		ibSel.setOnClickListener(new MyOnClickListener() {//跳转到选择广场页面
			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class, false);
			}
		});
		tvSquare.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class, false);
			}
		});
		tvTag1.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				clickTag(1);
			}
		});
		tvTag2.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				clickTag(2);
			}
		});
		tvTag3.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				clickTag(3);
			}
		});
		
		// 添加图片
		llPhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//实例化SelectPicPop
				menuWindow = new SelectPicPop(getAbsActvity(), itemsOnClick);
				// The popup calls itemsOnClick, which dismisses it and starts either the camera or
				// the album screen.
				menuWindow.setAnimationStyle(R.style.MyDialogStyleBottom);
				menuWindow.showAtLocation(findViewById(R.id.invitation_main_layout), 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// Each slot passes its array index, not its amount; handSubmit converts the index to
		// money.
		ivMoneyLists[0].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(0);
			}
		});
		ivMoneyLists[1].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(1);
			}
		});
		ivMoneyLists[2].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(2);
			}
		});
		ivMoneyLists[3].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(3);
			}
		});
		ivMoneyLists[4].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(4);
			}
		});
		ivMoneyLists[5].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(5);
			}
		});
		
		tvSubmit.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// With no photos the upload step is skipped entirely and mPictureList keeps
				// whatever it last held.
				if(Bimp.drr == null || Bimp.drr.size() == 0){
					handSubmit();
				}else{
					uploadFiles();
				}
			}
		});
		
		tvStroll.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Unlike the square screens, this jump passes true as its last argument.
				ActivityUtils.jumpTo(getAbsActvity(), ArticleListActivity.class, true);
			}
		});
	}
	
	@Override
	protected void populateData() {
		super.populateData();
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extra defaults to tag 1; a value outside 1..3 leaves the default tag text
			// with no highlight or animation.
			int position = intent.getIntExtra("position", 1);
			clickTag(position);
		}
	}
	
	@Override  
    protected void onStart() {  
        super.onStart();  
        
        // The square name and id are re-read on every start so a choice made on the city list
        // screen shows up on return.
        tvSquare.setText(CacheUtils.getString(getAbsActvity(), "square_name", "选广场"));
        clickSquareId = CacheUtils.getInt(getAbsActvity(), "square_id", -1);
        // Restores the draft saved in onPause; after a successful post the cached draft is reset
        // to empty, so the box starts blank.
        etContent.setText(CacheUtils.getString(getAbsActvity(), "invitation_content", ""));
        // Re-applies the remembered reward slot so its selection and the reward icon match
        // clickPosition after returning.
        setChecked(clickPosition);
        
        // The strip is rebuilt from the shared list on each start, so paths left there by the
        // album screen appear on return.
        addPhotos();
    }  
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending requests tagged with this activity are cancelled so their callbacks do not run
		// against a paused screen.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
		// Saving here pairs with the read in onStart, keeping the typed text across trips to other
		// screens.
		CacheUtils.putString(getAbsActvity(), "invitation_content", etContent.getText().toString());
	}

	private void startAnimator(int resId) {
		// Each call restarts the fade: alpha is reset to 1 and then animated to 0 over 1500 ms,
		// after which the view is hidden.
		ivTag.setImageResource(resId);
		ivTag.setVisibility(View.VISIBLE);
		ivTag.clearAnimation();
		ivTag.setAlpha(1f);
		ivTag.animate().alpha(0f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ivTag.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 添加照片动态加载里面按钮
	 */
	private void addPhotos() {
		// Rebuilds the whole strip from Bimp.drr each time, so views never drift out of step with
		// the list.
		llPhotoLayout.removeAllViews();
		List<String> list = Bimp.drr;
		// Right padding shrinks as photos are added: 620 with none, 420 with one, 220 with two, 20
		// from three on.
		if (list.size() > 0) {
			if (list.size() == 1) {
				LayoutUtil.formatCommonPadding(llPhotoLayout, 20, 0, 420, 0);
			} else if (list.size() == 2) {
				LayoutUtil.formatCommonPadding(llPhotoLayout, 20, 0, 220, 0);
			} else {
				LayoutUtil.formatCommonPadding(llPhotoLayout, 20, 0, 20, 0);
			}
			
			for (int i = 0; i < list.size(); i++) {
				// pos is captured per view; a tap removes that index from the shared list and
				// rebuilds the strip, which re-captures fresh indices for the remaining photos.
				final int pos = i;
				ImageView mImageView = new ImageView(getAbsActvity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutUtil.format(200), LayoutUtil.format(200));
				layoutParams.setMargins(LayoutUtil.format(5), LayoutUtil.format(8), LayoutUtil.format(5), 0);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				mImageView.setLayoutParams(layoutParams);
				mImageView.setScaleType(ScaleType.CENTER_CROP);
				ImageUtils.loadImage(mImageView, list.get(i));
				mImageView.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						Bimp.drr.remove(pos);
						addPhotos();
					}
				});
				llPhotoLayout.addView(mImageView);
			}
		} else {
			// An empty list leaves only the padded layout, whose own click listener opens the
			// picture popup.
			LayoutUtil.formatCommonPadding(llPhotoLayout, 20, 0, 620, 0);
		}
	}
	
	private void uploadFiles() {
		// Validation runs before the upload so no files are sent for a post that would be
		// rejected.
		if (!preSubmit()) {
			return;
		}
		showProgressDialog(R.string.sending);
		// One File per stored path, in list order; the paths are used as given.
		File[] files = new File[Bimp.drr.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(Bimp.drr.get(i));
		}
		// The list is reused and cleared instead of appended to, so a retried upload does not
		// repeat URLs.
		if (null == mPictureList) {
			mPictureList = new ArrayList<String>();
		} else {
			mPictureList.clear();
		}
		Api.uploadFiles(new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				Logger.d(tag, "message" + apiResponse.getMessage());
				Logger.d(tag, "result" + apiResponse.getResult());
				// A result of 0 marks success; any other result shows the server message and stops
				// here.
				if (apiResponse.getResult() == 0) {
					// The server message is a comma-separated URL list, for example "a,b" becomes
					// two entries in mPictureList.
					String[] url = apiResponse.getMessage().split(",");
					for(int i = 0; i < url.length; i++){
						mPictureList.add(url[i]);
					}
					
					// The upload dialog is dismissed before handSubmit, which may open its own
					// sending dialog.
					dimissDialog();
					
					handSubmit();
				} else {
					dimissDialog();
					UIUtils.showToastShort(apiResponse.getMessage());
				}
			}

			@Override
			public void onFailure(String errMessage) {
				super.onFailure(errMessage);
				dimissDialog();
			}
		}, files);
	}
	
	/**
	 * 创建订单
	 * @param order_number
	 */
    protected void createOrder(String order_number) {
		// The order number is parsed from the string passed in, which submitHandler takes from the
		// post response message; user must already be set by preSubmit. The success callback is
		// empty, so the outcome is not checked here.
		Api.createOrder(user.getId(), String.valueOf(clickMoney), Integer.parseInt(order_number), new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
			}
		});
	}
	
	private void handSubmit() {
		// Checks run in order: square chosen, no emoji, no reward on a share post, then the shared
		// checks in preSubmit.
		if (clickSquareId == -1) {
			UIUtils.showToastShort("请先选择广场");
		} else if (LogicUtils.isEmoji(etContent.getText().toString())) {
			UIUtils.showToastShort("暂不支持表情输入");
		} else if (clickTag.equals(UIUtils.getString(R.string.tag3_share)) && clickPosition > 0) {
			UIUtils.showToastShort("分享帖子不能奖励金钱");
		} else {
			// preSubmit also loads user, which sendInvitation and createOrder read.
			if (!preSubmit()) {
				return;
			}
			
			if(clickPosition == 0){
				clickMoney = 0;
			}else{
				// Index to amount: 1→1, 2→3, 3→5, 4→7, 5→9; for example index 3 gives 3 * 2 - 1 =
				// 5.
				clickMoney = clickPosition * 2 - 1;
			}
			
			//判断是否选择了图片
			mFileUrls = new StringBuffer();
			// Joins URLs with commas and no trailing comma, so ["a","b"] becomes "a,b"; with no
			// list the string stays empty.
			if(mPictureList != null && mPictureList.size() > 0){
				for(int i = 0; i < mPictureList.size(); i++){
					if(i == mPictureList.size() - 1){
						mFileUrls.append(mPictureList.get(i));
					}else{
						mFileUrls.append(mPictureList.get(i) + ",");
					}
				}
			}
			Logger.d(tag, "clickSquareId--" + clickSquareId + "---clickTag---" + clickTag 
							+ "---etContent---" + etContent.getText().toString()+ "---clickMoney---" 
							+ clickMoney + "---clickTag---" + clickTag);
			
			// A paid reward posts only after the payment listener sees the success status; a zero
			// reward posts at once.
			if (clickMoney > 0) {
				com.dallevio.travelbank.pay.PayUtils.getInstance(getAbsActvity()).pay("\u60ac\u8d4f", "\u53d1\u5e03\u60ac\u8d4f\u5e16\u5b50", String.valueOf(clickMoney), mPayListener);
			} else {
				sendInvitation(mFileUrls.toString());
			}
		}
	}
	
	private void sendInvitation(String fileUrls) {
		showProgressDialog(R.string.sending);
		// user is non-null here because every caller passes through preSubmit first; the reply
		// goes to submitHandler.
		Api.sendInvitation(fileUrls,"",clickSquareId, 1, user.getId(), clickTag, etContent.getText().toString(), clickMoney, clickTag, submitHandler);
	}

	/**
	 * Shared handler for every send; onFinish dismisses the sending dialog whichever way the
	 * request ends.
	 */
	private final ApiResponseHandler submitHandler = new ApiResponseHandler(this) {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			// On success the shared photo lists and the saved draft are cleared so the next post
			// starts empty.
			if (apiResponse.getResult() == 0) {
				// 将已选过的图片清空
				Bimp.drr.clear();
				Bimp.bmp.clear();
				// Set to null rather than cleared; uploadFiles recreates it on the next upload.
				mPictureList = null;
				
				etContent.setText("");
				CacheUtils.putString(getAbsActvity(), "invitation_content", "");
				
				UIUtils.showToastShort(R.string.send_invitation_success);
				
				// The response message of a successful post is used as the order number.
				createOrder(apiResponse.getMessage());
				
				// A cache flag is set before opening the article list, which can read it from the
				// cache.
				CacheUtils.putBoolean(getAbsActvity(), "is_from_city", true);
				// 发送完跳到帖子列表
				ActivityUtils.jumpTo(getAbsActvity(), ArticleListActivity.class, false);
			} else {
				UIUtils.showToastShort(R.string.send_invitation_failed);
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			dimissDialog();
		}
	};
	
	/**
	 * Returns true only when there is a network, a logged-in user and non-empty text; each failing
	 * check shows a toast, and a missing user also opens the login screen.
	 */
	private boolean preSubmit() {
		boolean fg = false;
		if (!LogicUtils.hasInternet()) {
			UIUtils.showToastShort(R.string.tip_no_internet);
		} else {
			// Refreshes user from the application on every call so a login done in between is
			// picked up.
			user = MDKApplication.userInfo;
			if (user == null) {
				UIUtils.showToastShort(R.string.login_not);
				ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, false);
			} else {
				if (StringUtils.isEmpty(etContent.getText().toString())) {
					UIUtils.showToastShort(R.string.input_content_not);
				} else {
					fg = true;
				}
			}
		}
		return fg;
	}
	
	/**
     * 选择事件点击checked
     *
     * @param position
     */
    private void clickTag(int position) {
        // Every case sets the tag text, highlights one tag, resets the reward through setEnable
        // and replays the fade animation with a tag-specific image.
        switch (position) {
            case 1:
                clickTag = UIUtils.getString(R.string.tag1_zhaoren);// 1找人 2问答 3分享
                tvTag1.setBackgroundResource(R.drawable.invitation_tag_zhaoren_focused);
                tvTag2.setBackgroundResource(R.drawable.invitation_tag_ask_normal);
                tvTag3.setBackgroundResource(R.drawable.invitation_tag_share_normal);
                // setEnable also resets the reward to slot 0, so switching tags always clears a
                // chosen reward.
                setEnable(true);
                startAnimator(R.drawable.invitation_zhaoren);
                break;
            case 2:
                clickTag = UIUtils.getString(R.string.tag2_ask);
                tvTag1.setBackgroundResource(R.drawable.invitation_tag_zhaoren_normal);
                tvTag2.setBackgroundResource(R.drawable.invitation_tag_ask_focused);
                tvTag3.setBackgroundResource(R.drawable.invitation_tag_share_normal);
                setEnable(true);
                startAnimator(R.drawable.invitation_ask);
                break;
            case 3:
                clickTag = UIUtils.getString(R.string.tag3_share);
                tvTag1.setBackgroundResource(R.drawable.invitation_tag_zhaoren_normal);
                tvTag2.setBackgroundResource(R.drawable.invitation_tag_ask_normal);
                tvTag3.setBackgroundResource(R.drawable.invitation_tag_share_focused);
                // The share tag disables the reward slots, matching the check in handSubmit.
                setEnable(false);
                startAnimator(R.drawable.invitation_share);
                break;
        }
    }
    
    private void setEnable(boolean enable) {
        for (int i = 0; i < ivMoneyLists.length; i++) {
            ivMoneyLists[i].setEnabled(enable);
        }
        // Resetting here keeps clickPosition at 0 whenever slots are enabled or disabled.
        setChecked(0);
    }

    /**
     * 选中某个checked
     *
     * @param position
     */
    private void setChecked(int position) {
        // Only an index within 0..5 updates clickPosition; any other value deselects every slot
        // and leaves clickPosition unchanged.
        for (int i = 0; i < ivMoneyLists.length; i++) {
            if (i == position) {
                ivMoneyLists[i].setSelected(true);
                clickPosition = i;
            } else {
                ivMoneyLists[i].setSelected(false);
            }
        }
        // The reward icon follows the requested position, not clickPosition, so any non-zero
        // argument shows the active icon.
        if (position == 0) {
            ivReward.setImageResource(R.drawable.invitation_reward_bg);
        } else {
            ivReward.setImageResource(R.drawable.invitation_reward);
        }
    }
    
    
	/**
	 * The output path is kept in fileName because the camera writes to that file and
	 * onActivityResult adds the same path to the list.
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// The current time in milliseconds makes each capture path distinct.
		fileName = StorageUtils.DEFAULT_IMAGE_PATH + System.currentTimeMillis() + ".JPEG";
		
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		
		startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
	}
	
	/**
	 * Started without a result code; photos picked there reach this screen only through the shared
	 * list read in onStart.
	 */
	protected void getImageFromAlbum() {
	    Intent intent = new Intent(getAbsActvity(), PictureFolderActivity.class);
	    startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName); // 相机返回前进程可能被回收
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the capture path so the camera result still points to the right file after the
		// activity is recreated.
		fileName = savedInstanceState.getString("fileName");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled capture is ignored, and no file path is added.
	    if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CAPTURE_CAMEIA: {
					// The limit of 9 photos is checked here for camera captures; the path is added
					// and the strip rebuilt at once, since onStart has already run by the time the
					// result arrives.
					if (Bimp.drr.size() < 9) {
						Bimp.drr.add(fileName);
						addPhotos();
					}else{
						UIUtils.showToastShort("最多选取9张图片");
					}
					
				}
			}
	    }
	}

    
	//为弹出窗口实现监听类
    private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup is dismissed before any branch runs, including ids that match neither
			// option.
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
     * Runs after the payment flow started in handSubmit; it reuses mFileUrls built there, so the
     * post includes the same photos.
     */
    private final OnPayCompleteListener mPayListener = new OnPayCompleteListener() {
        @Override
        public void onComplete(PayResult result) {
            // Only "9000" leads to posting; "8000" shows a pending message and any other status
            // shows a failure message, with nothing posted in either case.
            if ("9000".equals(result.getResultStatus())) {
                sendInvitation(mFileUrls.toString());
            } else if ("8000".equals(result.getResultStatus())) {//处理中的状态。
                UIUtils.showToastShort("支付结果确认中");
            } else {//失败
                UIUtils.showToastShort("支付失败");
            }
        }
    };
    
}
