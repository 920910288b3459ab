/*
 * Shows one user's profile page with their details, photo strip and comment list, and lets the
 * viewer post comments, send an invitation or pay a reward to that user. The target user id is
 * chosen once in getBundle and then passed to every request. populateData uses the views bound in
 * setupView and starts the profile and comment requests, whose callbacks fill the views. The
 * reward path runs in steps: addReward asks the server for an order, keeps its number in
 * rewardOrderNo, and starts a payment. mPayListener then reports success back through
 * addRewardUpdate with that same order number.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.UserCommentBean;
import com.dallevio.travelbank.bean.UserDetailBean;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.BlurDialog;
import com.dallevio.travelbank.dialog.BlurStringDialog;
import com.dallevio.travelbank.pay.PayResult;
import com.dallevio.travelbank.pay.PayUtils;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CircleImageView;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.MyListView;

import java.util.List;

/**
 * Screen for one user's profile, built on the AbstractActivity hooks it overrides. Each network
 * callback writes straight into the views bound in setupView, so those views must exist before any
 * request returns.
 */
public class UserDetailActivity extends AbstractActivity {

    /**
     * Log tag, used only by mPayListener to log the payment result fields.
     */
    private String tag = "UserDetailActivity";

    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack, ibHome;
    private TextView tvTitle;
    private ScrollView scrollView;
    private CustomHead ivAvatar;
    private ImageView ivStar, ivGoHas, ivGoWant;
    private TextView tvEmployee, tvBeEmployee, tvLeiFeng, tvGender, tvVocation, tvAddress, tvSkill, tvGoHas, tvGoWant;
    private HorizontalScrollView hsvImagesLayout;
    private LinearLayout llImages;
    private EditText etComment;
    private TextView tvCommentHint;
    private ImageView ivSend;
    private MyListView lvEvaluationList;

    private RelativeLayout rlBottomLayout;
    private TextView tvReward, tvInvite, tvPay;

    /**
     * Order number that the server returns in the message of a successful addReward call. It stays
     * null until such a call succeeds, and addRewardUpdate sends it back after the payment
     * completes.
     */
    private String rewardOrderNo;

    private String moneyOrderNo;

    /**
     * Adapter for the comment list. It is created with no data in initCommentAdatper, and
     * getEvaluationInfo appends each batch of comments it receives.
     */
    private CommonAdapter<UserCommentBean> mCommentAdapter;

    /** 用户id */
    private int mCommentUserId;

    /**
     * The three overrides below give the base class this instance, its class object and the layout
     * resource it should inflate.
     */
    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return UserDetailActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
        // Extras exist only when another screen started this one with data. Their absence is taken
        // to mean the viewer is opening their own profile.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist but lack "comment_id", the id becomes -1, and that value is passed
            // unchanged to every request.
            mCommentUserId = bundle.getInt("comment_id", -1);
        } else {
            // Uses the logged-in user's id, so the check in populateData then hides the reward,
            // invite and pay bar.
            mCommentUserId = MDKApplication.userInfo.getId();
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        ivAvatar = (CustomHead) findViewById(R.id.user_userAvatar);
        ivStar = (ImageView) findViewById(R.id.user_star);
        tvEmployee = (TextView) findViewById(R.id.user_employeeNum);
        tvBeEmployee = (TextView) findViewById(R.id.user_beEmployeeNum);
        tvLeiFeng = (TextView) findViewById(R.id.user_leifengNum);
        tvGender = (TextView) findViewById(R.id.user_gender);
        tvVocation = (TextView) findViewById(R.id.user_vocation);
        tvAddress = (TextView) findViewById(R.id.user_address);
        tvSkill = (TextView) findViewById(R.id.user_skill);
        tvGoHas = (TextView) findViewById(R.id.user_goHas);
        tvGoWant = (TextView) findViewById(R.id.user_goWant);
        ivGoHas = (ImageView) findViewById(R.id.user_goHas_image);
        ivGoWant = (ImageView) findViewById(R.id.user_goWant_image);
        hsvImagesLayout = (HorizontalScrollView) findViewById(R.id.user_images_layout);
        llImages = (LinearLayout) findViewById(R.id.user_images);
        etComment = (EditText) findViewById(R.id.user_comment);
        tvCommentHint = (TextView) findViewById(R.id.user_comment_hint);
        ivSend = (ImageView) findViewById(R.id.user_send);
        lvEvaluationList = (MyListView) findViewById(R.id.user_evaluation_list);

        rlBottomLayout = (RelativeLayout) findViewById(R.id.user_bottom_layout);
        tvReward = (TextView) findViewById(R.id.user_reward);
        tvInvite = (TextView) findViewById(R.id.user_invite);
        tvPay = (TextView) findViewById(R.id.user_pay);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        // The header starts with a generic user-name string. The real username replaces it once
        // getUserInfo succeeds.
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.user_name));
        LayoutUtil.formatCommonSize(ivAvatar.getHeadView(), 180, 180);
        LayoutUtil.formatCommonMargin(ivAvatar, 0, 30, 0, 16);
        LayoutUtil.formatCommonMargin(ivStar, 0, 0, 0, 26);
        // These three label views are looked up locally because they are only styled here and
        // never updated later.
        TextView tvEmployeeNumText = (TextView) findViewById(R.id.user_employeeNum_text);
        TextView tvBeEmployeeNumText = (TextView) findViewById(R.id.user_beEmployeeNum_text);
        TextView tvLeiFengNumText = (TextView) findViewById(R.id.user_leifengNum_text);
        LayoutUtil.formatCommonTextView(tvEmployeeNumText, 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvBeEmployeeNumText, 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvLeiFengNumText, 28, 0, 0);
        LayoutUtil.formatCommonMargin(tvEmployeeNumText, 0, 0, 13, 0);
        LayoutUtil.formatCommonMargin(tvBeEmployeeNumText, 0, 0, 13, 0);
        LayoutUtil.formatCommonMargin(tvLeiFengNumText, 0, 0, 13, 0);
        LayoutUtil.formatCompoundDrawablesRight(tvEmployeeNumText, R.drawable.img_user_one, 24, 24, 14);
        LayoutUtil.formatCompoundDrawablesRight(tvBeEmployeeNumText, R.drawable.img_user_two, 24, 24, 14);
        LayoutUtil.formatCompoundDrawablesRight(tvLeiFengNumText, R.drawable.img_user_three, 24, 24, 14);

        LayoutUtil.formatCommonPadding(findViewById(R.id.user_top_layout), 0, 10, 0, 5);
        LayoutUtil.formatCommonSize(findViewById(R.id.user_top_layout), 0, 110);
        LayoutUtil.formatCommonMargin(findViewById(R.id.user_gender_layout), 0, 25, 0, 0);
        LayoutUtil.formatCommonPadding(findViewById(R.id.user_gender_layout), 40, 20, 20, 20);
        LayoutUtil.formatCompoundDrawablesLeft((TextView) findViewById(R.id.user_gender_text), R.drawable.img_user_gender, 24, 24, 20);
        LayoutUtil.formatCommonTextView((TextView) findViewById(R.id.user_gender_text), 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvGender, 28, 0, 0);
        LayoutUtil.formatCommonMargin(tvGender, 0, 0, 35, 0);

        LayoutUtil.formatCommonPadding(findViewById(R.id.user_vocation_layout), 40, 20, 20, 20);
        LayoutUtil.formatCompoundDrawablesLeft((TextView) findViewById(R.id.user_vocation_text), R.drawable.img_user_vocation, 24, 24, 20);
        LayoutUtil.formatCommonTextView((TextView) findViewById(R.id.user_vocation_text), 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvVocation, 28, 0, 0);
        LayoutUtil.formatCommonMargin(tvVocation, 0, 0, 35, 0);

        LayoutUtil.formatCommonMargin(findViewById(R.id.user_address_layout), 0, 25, 0, 0);
        LayoutUtil.formatCommonPadding(findViewById(R.id.user_address_layout), 40, 20, 20, 20);
        LayoutUtil.formatCompoundDrawablesLeft((TextView) findViewById(R.id.user_address_text), R.drawable.img_user_address, 24, 24, 20);
        LayoutUtil.formatCommonTextView((TextView) findViewById(R.id.user_address_text), 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvAddress, 28, 0, 0);
        LayoutUtil.formatCommonMargin(tvAddress, 0, 0, 35, 0);

        LayoutUtil.formatCommonPadding(findViewById(R.id.user_skill_layout), 40, 20, 20, 20);
        LayoutUtil.formatCompoundDrawablesLeft((TextView) findViewById(R.id.user_skill_text), R.drawable.img_user_skill, 24, 24, 20);
        LayoutUtil.formatCommonTextView((TextView) findViewById(R.id.user_skill_text), 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvSkill, 28, 0, 0);
        LayoutUtil.formatCommonMargin(tvSkill, 0, 0, 35, 0);

        LayoutUtil.formatCommonMargin(findViewById(R.id.user_goHas_layout), 0, 25, 0, 0);
        LayoutUtil.formatCommonPadding(findViewById(R.id.user_goHas_layout), 40, 20, 20, 20);
        LayoutUtil.formatCompoundDrawablesLeft((TextView) findViewById(R.id.user_goHas_text), R.drawable.img_user_address, 24, 24, 20);
        LayoutUtil.formatCommonTextView((TextView) findViewById(R.id.user_goHas_text), 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvGoHas, 28, 0, 0);
        LayoutUtil.formatCommonMargin(ivGoHas, 12, 0, 16, 0);

        LayoutUtil.formatCommonPadding(findViewById(R.id.user_goWant_layout), 40, 20, 20, 20);
        LayoutUtil.formatCompoundDrawablesLeft((TextView) findViewById(R.id.user_goWant_text), R.drawable.img_user_skill, 24, 24, 20);
        LayoutUtil.formatCommonTextView((TextView) findViewById(R.id.user_goWant_text), 28, 0, 0);
        LayoutUtil.formatCommonTextView(tvGoWant, 28, 0, 0);
        LayoutUtil.formatCommonMargin(ivGoWant, 12, 0, 16, 0);

        LayoutUtil.formatCommonMargin(hsvImagesLayout, 0, 35, 0, 35);
        LayoutUtil.formatCommonPadding(hsvImagesLayout, 24);
        LayoutUtil.formatCommonEditText(etComment, 0, 28, 0, 120, 0, 10);
        LayoutUtil.formatCommonMargin(etComment, 24);
        LayoutUtil.formatCommonMargin(ivSend, 0, 55, 0, 45);
        LayoutUtil.formatCommonMargin(rlBottomLayout, 0, 70, 0, 70);
        LayoutUtil.formatCommonMargin(tvReward, 149, 0, 0, 0);
        LayoutUtil.formatCommonMargin(tvPay, 0, 0, 70, 0);
    }


    @Override
    protected void setListener() {
        super.setListener();
        // MyOnClickListener exposes an onClick with no arguments, so none of these handlers look
        // at the clicked view.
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
        ivSend.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                sendComment();
            }
        });
        tvReward.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // A new dialog is created on each tap. The dialog only closes on valid input, so a
                // bad amount leaves it open for correction.
                final BlurDialog mRewardDialog = BlurDialog.newInstance(UIUtils.getString(R.string.input_jiangli));
                mRewardDialog.show(getSupportFragmentManager(), "mRewardDialog");
                mRewardDialog.setBlurDialogClickListener(new BlurDialog.BlurDialogClickListener() {
                    @Override
                    public void onBlurDialogClick(String etString) {
                        // The amount must pass StringUtils.isMoney and be shorter than 8
                        // characters. For example, "9999.99" (7 characters) passes, while
                        // "12345.67" (8 characters) is rejected with a toast.
                        if (etString.length() < 8 && StringUtils.isMoney(etString)) {
                            addReward(Double.parseDouble(etString));
                            mRewardDialog.dismiss();
                        } else {
                            UIUtils.showToastShort(R.string.money_format_not);
                        }
                    }
                });
            }
        });
        tvInvite.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                final BlurStringDialog mInviteDialog = BlurStringDialog.newInstance(UIUtils.getString(R.string.input_invite));
                mInviteDialog.show(getSupportFragmentManager(), "mRewardDialog");
                mInviteDialog.setBlurDialogClickListener(new BlurStringDialog.BlurStringDialogClickListener() {
                    @Override
                    public void onBlurDialogClick(String etString) {
                        // Invitation text of 30 or more characters is rejected with a toast and
                        // the dialog stays open. Shorter text is sent and the dialog closes.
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
        // The pay button uses the same amount check and also calls addReward, so paying and
        // rewarding go through the same order and payment steps.
        tvPay.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                final BlurDialog mPayDialog = BlurDialog.newInstance(UIUtils.getString(R.string.input_pay));
                mPayDialog.show(getSupportFragmentManager(), "mPayDialog");
                mPayDialog.setBlurDialogClickListener(new BlurDialog.BlurDialogClickListener() {
                    @Override
                    public void onBlurDialogClick(String etString) {
                        if (etString.length() < 8 && StringUtils.isMoney(etString)) {
                            addReward(Double.parseDouble(etString));
                            mPayDialog.dismiss();
                        } else {
                            UIUtils.showToastShort(R.string.money_format_not);
                        }
                    }
                });
            }
        });
    }

    /** 支付回调 */
    private final PayUtils.OnPayCompleteListener mPayListener = new PayUtils.OnPayCompleteListener() {
        // Receives the outcome of the payment started in addReward. Only the result status string
        // decides what happens next.
        @Override
        public void onComplete(PayResult payResult) {
            Logger.e(tag, "getMemo---" + payResult.getMemo());
            Logger.e(tag, "getResult---" + payResult.getResult());
            Logger.e(tag, "getResultStatus---" + payResult.getResultStatus());
            // Only status "9000" leads to addRewardUpdate, which reports the order stored in
            // rewardOrderNo. "8000" only shows a "confirming" toast, and every other status shows
            // a failure toast, so no update is sent in either case.
            if ("9000".equals(payResult.getResultStatus())) {
                addRewardUpdate();
            } else if ("8000".equals(payResult.getResultStatus())) {
                UIUtils.showToastShort("支付结果确认中");
            } else {
                UIUtils.showToastShort("支付失败");
            }
        }
    };

    @Override
    protected void populateData() {
        super.populateData();
        // Viewing one's own profile hides the bottom bar, so a user cannot reward, invite or pay
        // themselves from here.
        if (mCommentUserId == MDKApplication.userInfo.getId()) {
            rlBottomLayout.setVisibility(View.GONE);
        }
        getUserInfo(mCommentUserId);
        // The adapter is created before the comment request starts, so the asynchronous callback
        // in getEvaluationInfo always finds mCommentAdapter set.
        initCommentAdatper();
        getEvaluationInfo(mCommentUserId);
        initCommentEditText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending requests tied to this activity when it pauses. A profile or comment
        // load cut off this way is not restarted from onPause.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    private void initCommentEditText() {
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint uses the trimmed text, so input made only of spaces still shows the
                // hint. INVISIBLE keeps the hint's layout space, so the input area does not shift
                // while typing.
                if (StringUtils.isEmpty(etComment.getText().toString().trim())) {
                    tvCommentHint.setVisibility(View.VISIBLE);
                } else {
                    tvCommentHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 邀请请求接口
     * @param content 邀请内容
     */
    private void sendInvite(String content) {
        // The progress dialog opened here is closed in onFinish, which runs whether the call
        // succeeds or fails.
        showProgressDialog(R.string.loading);
        // This call takes the target user first and the current user second. addCommentInfo takes
        // them in the opposite order, so argument order must follow each Api method.
        Api.sendInvite(mCommentUserId, MDKApplication.userInfo.getId(), content, new ApiResponseHandler(this) {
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
     * 发表评论内容
     */
    private void sendComment() {
        // The text is trimmed before both the empty check and the send, so leading and trailing
        // spaces are never posted.
        String comment = etComment.getText().toString().trim();
        if (StringUtils.isEmpty(comment)) {
            UIUtils.showToastShort(R.string.input_content_not);
        } else {
            // No progress dialog is shown for posting, unlike the other requests in this screen.
            Api.addCommentInfo(MDKApplication.userInfo.getId(), mCommentUserId, comment, new ApiResponseHandler(this) {
                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    // A result of 0 means success throughout this screen. Here it clears the
                    // input, which makes the hint reappear through the text watcher, and reloads
                    // the comment list.
                    if (apiResponse.getResult() == 0) {
                        etComment.setText("");
                        // 刷新列表
                        getEvaluationInfo(mCommentUserId);
                    } else {
                        UIUtils.showToastShort(apiResponse.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The response message carries a JSON array string, which fastjson parses into UserCommentBean
     * objects.
     */
    private void getEvaluationInfo(Integer userid) {
        Api.getCommentInfo(userid, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() == 0) {
                    List<UserCommentBean> mCommentDatas = JSONArray.parseArray(apiResponse.getMessage(), UserCommentBean.class);
                    // A null or empty list only shows a "no more" toast and leaves the existing
                    // rows untouched.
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

    private void initCommentAdatper() {
        // The adapter starts with null data. Rows appear only after getEvaluationInfo appends data
        // and calls notifyDataSetChanged.
        mCommentAdapter = new CommonAdapter<UserCommentBean>(this, null, R.layout.item_user_evaluation) {
            @Override
            public void convert(ViewHolder helper, UserCommentBean item, int position) {
                LinearLayout llLayout = helper.getView(R.id.item_user_layout);
                CircleImageView ivAvatar = helper.getView(R.id.item_user_avatar);
                TextView tvName = helper.getView(R.id.item_user_name);
                TextView tvLine = helper.getView(R.id.item_user_line);
                TextView tvContent = helper.getView(R.id.item_user_content);

                // Row size, margins and text sizes are reapplied each time a row is bound. The row
                // height is derived from the design value 119 through computeWidth, so it scales
                // with screen width.
                llLayout.getLayoutParams().height = ScreenAdapter.getIntance().computeWidth(119);
                LayoutUtil.formatCommonSize(ivAvatar, 60, 60);
                LayoutUtil.formatCommonMargin(ivAvatar, 50, 0, 29, 0);
                LayoutUtil.formatCommonMargin(tvLine, 25, 0, 35, 0);
                LayoutUtil.formatCommonMargin(tvContent, 0, 0, 30, 0);


                // Text sizes are set in raw pixels (COMPLEX_UNIT_PX) from Constants, not in scaled
                // sp units.
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_26);
                tvLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_30);
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_26);

                ImageUtils.loadImage(ivAvatar, item.getCommUserAvatar());
                tvName.setText(item.getCommUserName());
                tvContent.setText(item.getComment());
            }
        };
        // The adapter is attached before any data exists, so the list starts empty and fills when
        // the comment response arrives.
        lvEvaluationList.setAdapter(mCommentAdapter);
        // 滚动到顶部附近
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * 打赏
     * @param money 打赏金额
     */
    private void addReward(final double money) {
        // The progress dialog stays up until the order request finishes. The payment screen opened
        // in onSuccess runs separately from this request.
        showProgressDialog(R.string.loading);
        // Sends the current user, the target user and the amount, plus zeros and empty strings for
        // the remaining fields.
        Api.addReward(MDKApplication.userInfo.getId(), mCommentUserId, money, 0, 0, "", "", "", "", new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // On failure the server message is shown and no payment is started.
                if (apiResponse.getResult() != 0) {
                    UIUtils.showToastShort(apiResponse.getMessage());
                } else {
                    // The order number must be saved before the payment starts, because
                    // mPayListener calls addRewardUpdate, which reads it. The amount is passed as
                    // String.valueOf(double): an input of "5" becomes 5.0 and is sent as "5.0",
                    // while "12.5" stays "12.5".
                    rewardOrderNo = apiResponse.getMessage();
                    PayUtils.getInstance(getAbsActvity()).pay("打赏", "打赏金钱", String.valueOf(money), mPayListener);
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
     * 打赏成功后调用接口
     */
    private void addRewardUpdate() {
        showProgressDialog(R.string.loading);
        // Sends back the order number saved by addReward together with the fixed values 1 and "".
        // If no order was saved, the number sent is null.
        Api.addRewardUpdate(rewardOrderNo, 1, "", new ApiResponseHandler(this) {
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

    /**
     * 请求个人信息数据
     */
    private void getUserInfo(Integer userid) {
        // The progress dialog covers the profile load and is closed in onFinish.
        showProgressDialog(R.string.loading);
        Api.getUserInfo(userid, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() != 0) {
                    UIUtils.showToastShort(apiResponse.getMessage());
                } else {
                    // On success the message holds a JSON object, which fastjson parses into
                    // UserDetailBean. Every field below is read from it.
                    UserDetailBean mUserDetail = JSONObject.parseObject(apiResponse.getMessage(), UserDetailBean.class);
                    // 头像
                    ImageUtils.loadImage(ivAvatar.getHeadImg(), mUserDetail.getPicturesmall());
                    // 星级
                    LogicUtils.setStar(ivStar, mUserDetail.getStarPoint());
                    // 用户名
                    tvTitle.setText(mUserDetail.getUsername());
                    // The counts are wrapped in String.valueOf because TextView.setText(int) would
                    // treat a bare int as a string resource id.
                    tvEmployee.setText(String.valueOf(mUserDetail.getEmployeeNum()));
                    tvBeEmployee.setText(String.valueOf(mUserDetail.getBeEmployeeNum()));
                    // Below, gender 0 shows the "girl" string and any other value shows "boy".
                    // Empty text fields fall back to a "not filled in" label.
                    tvLeiFeng.setText(String.valueOf(mUserDetail.getLeifengNum()));
                    // 性别
                    tvGender.setText(mUserDetail.getGender() == 0 ? R.string.girl : R.string.boy);
                    // 职业
                    tvVocation.setText(StringUtils.isEmpty(mUserDetail.getVocation()) ? "未填写" : mUserDetail.getVocation());
                    // 地址
                    tvAddress.setText(StringUtils.isEmpty(mUserDetail.getAddress()) ? "未填写" : mUserDetail.getAddress());
                    // 擅长技能
                    tvSkill.setText(StringUtils.isEmpty(mUserDetail.getSkill()) ? "未填写" : mUserDetail.getSkill());
                    // 去过的地方
                    tvGoHas.setText(StringUtils.isEmpty(mUserDetail.getBeen()) ? "未填写" : mUserDetail.getBeen());
                    // 想要去的地方
                    tvGoWant.setText(StringUtils.isEmpty(mUserDetail.getWantToGo()) ? "未填写" : mUserDetail.getWantToGo());
                    // 图片
                    List<String> piculs = mUserDetail.getPiculs();
                    // Each photo URL gets a new ImageView added to llImages. The box is 207 by 144
                    // design units with a 24-unit gap on the right, all scaled through
                    // computeWidth. No views are removed first, so each successful load adds to
                    // any images already present.
                    for (int i = 0; i < piculs.size(); i++) {
                        ImageView imageView = new ImageView(getAbsActvity());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ScreenAdapter.getIntance().computeWidth(207), ScreenAdapter.getIntance().computeWidth(144));
                        layoutParams.setMargins(0, 0, ScreenAdapter.getIntance().computeWidth(24), 0);
                        imageView.setLayoutParams(layoutParams);
                        // CENTER_CROP fills the fixed-size box and crops whatever part of the
                        // image does not fit.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageUtils.loadImage(imageView, piculs.get(i));
                        llImages.addView(imageView);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog opened at the start of getUserInfo, whatever the
                // outcome.
                super.onFinish();
                dimissDialog();
            }
        });
    }
}
