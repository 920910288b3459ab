/*
 * Lets the user reward one or more chat members with a fixed amount each, pays by Alipay, WeChat
 * Pay or account balance, and returns the rewarded names to the caller. Member ids arrive in the
 * launching intent and are resolved into a selectable grid. The user then picks one of six amount
 * buttons and one payment checkbox. Paying creates one reward order per selected member on the
 * server and collects the order numbers in mOrderList. Once the external payment or the balance
 * check succeeds, each order is confirmed, and when every selected member's order is confirmed the
 * screen finishes with RESULT_OK. mSelectList, mOrderList and mUpdateCount are shared by the
 * asynchronous callbacks and compared with the selection size to tell when a batch is complete.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.RongRewardBean;
import com.dallevio.travelbank.bean.Wallet;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.listener.WxPayEvent;
import com.dallevio.travelbank.listener.WxPayObserver;
import com.dallevio.travelbank.pay.PayResult;
import com.dallevio.travelbank.pay.PayUtils;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.MyGridView;
import com.dallevio.travelbank.wxpay.WxPayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements WxPayEvent so WxPayObserver can deliver the WeChat payment result to onReceived;
 * registration happens in populateData and is undone in onDestroy.
 */
public class RongRewardActivity extends AbstractActivity implements WxPayEvent{

    private String TAG = RongRewardActivity.class.getSimpleName();
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack, ibHome;
    private TextView tvTitle;
    private MyGridView gvGridView;
    private ImageView ivAlipay;
    private CheckBox ivAlipayChoice;
    private ImageView ivWechat;
    private CheckBox ivWechatChoice;
    private ImageView ivBalance;
    private CheckBox ivBalanceChoice;
    private ImageView ivReward;
    /**
     * Six amount buttons; the array index is what clickPosition stores and what is turned into an
     * amount by clickPosition * 2 - 1.
     */
    private ImageView ivMoneyLists[];
    /**
     * Index of the selected amount button, 0 to 5; index 0 gives no valid amount and is refused by
     * clickReward.
     */
    private int clickPosition = 0;
    private CommonAdapter<RongRewardBean> mAdapter;
    private List<RongRewardBean> mMemberList;
    /**
     * User ids, as strings, of the members ticked in the grid; its size is the expected count for
     * both order creation and order confirmation.
     */
    private List<String> mSelectList;
    /**
     * mMemberIdList comes from the intent and may be null; mOrderList collects server order
     * numbers for the current payment and is cleared after each batch is handled.
     */
    private ArrayList<String> mMemberIdList, mOrderList;
    /**
     * Number of orders confirmed in the current batch; reset to zero in setResultData.
     */
    private int mUpdateCount;
    /**
     * Wallet balance set by getBalanceMoney; it stays 0 until that request succeeds, so a balance
     * payment tried before then is refused as insufficient.
     */
    private double mBalanceMoney;

    @Override protected int getLayoutView() {
        return R.layout.activity_rong_reward;
    }

    @Override protected Class<? extends Activity> getAbsClass() {
        return RongRewardActivity.class;
    }

    @Override protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override protected void getBundle() {
        super.getBundle();
        Intent intent = getIntent();
        if (intent != null) {
            // Null if the caller passed no list; findMemberInfo handles that case with a toast.
            mMemberIdList = intent.getStringArrayListExtra("reward_member");
        }
    }

    @Override protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        gvGridView = (MyGridView) findViewById(R.id.reward_gridview);
        ivAlipay = (ImageView) findViewById(R.id.reward_alipay);
        ivAlipayChoice = (CheckBox) findViewById(R.id.reward_alipay_choice);
        ivWechat = (ImageView) findViewById(R.id.reward_wechat);
        ivWechatChoice = (CheckBox) findViewById(R.id.reward_wechat_choice);
        ivBalance = (ImageView) findViewById(R.id.reward_balance);
        ivBalanceChoice = (CheckBox) findViewById(R.id.reward_balance_choice);
        ivReward = (ImageView) findViewById(R.id.reward_reward);
        // The index order here defines the amount: index i maps to i * 2 - 1, so the button at
        // index 3 means 5 per member.
        ivMoneyLists = new ImageView[6];
        ivMoneyLists[0] = (ImageView) findViewById(R.id.reward_money_0);
        ivMoneyLists[1] = (ImageView) findViewById(R.id.reward_money_1);
        ivMoneyLists[2] = (ImageView) findViewById(R.id.reward_money_3);
        ivMoneyLists[3] = (ImageView) findViewById(R.id.reward_money_5);
        ivMoneyLists[4] = (ImageView) findViewById(R.id.reward_money_7);
        ivMoneyLists[5] = (ImageView) findViewById(R.id.reward_money_9);
    }

    @Override protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, "奖TA");
        // 布局
        LayoutUtil.formatCommonSize(findViewById(R.id.reward_money_layout), 680, 100);
        LayoutUtil.formatCommonMargin(findViewById(R.id.reward_money_layout), 20, 40, 20, 40);
        LayoutUtil.formatCommonSize(findViewById(R.id.reward_money_layout2), 0, 100);
        LayoutUtil.formatCommonMargin(findViewById(R.id.reward_money_layout2), 13, 0, 13, 0);
        // GridView
        gvGridView.setVerticalSpacing(LayoutUtil.format(30));
        LayoutUtil.formatCommonPadding(gvGridView, 0, 30, 0, 30);
        LayoutUtil.formatCommonPadding(ivAlipay, 40, 30, 40, 30);
        LayoutUtil.formatCommonPadding(ivWechat, 40, 30, 40, 30);
        LayoutUtil.formatCommonPadding(ivBalance, 40, 30, 40, 30);
        LayoutUtil.formatCommonPadding(ivAlipayChoice, 40, 30, 40, 30);
        LayoutUtil.formatCommonPadding(ivWechatChoice, 40, 30, 40, 30);
        LayoutUtil.formatCommonPadding(ivBalanceChoice, 40, 30, 40, 30);
        // 打赏
        LayoutUtil.formatCommonMargin(ivReward, 0, 150, 0, 50);
        // Starts with every amount button unselected; populateData then selects index 0.
        for (int i = 0; i < ivMoneyLists.length; i++) {
            LayoutUtil.formatCommonSize(ivMoneyLists[i], 80, 80);
            ivMoneyLists[i].setSelected(false);
        }
    }

    @Override protected void setListener() {
        super.setListener();
        ibBack.setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                finish();
            }
        });
        ibHome.setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
            }
        });

        ivMoneyLists[0].setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                setChecked(0);
            }
        });
        ivMoneyLists[1].setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                setChecked(1);
            }
        });
        ivMoneyLists[2].setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                setChecked(2);
            }
        });
        ivMoneyLists[3].setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                setChecked(3);
            }
        });
        ivMoneyLists[4].setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                setChecked(4);
            }
        });
        ivMoneyLists[5].setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                setChecked(5);
            }
        });

        // The three payment rows behave as a single-choice group: each click checks its own box
        // and unchecks the other two, which clickReward relies on when it tests them one after
        // another.
        findViewById(R.id.reward_alipay_layout).setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                ivAlipayChoice.setChecked(true);
                ivWechatChoice.setChecked(false);
                ivBalanceChoice.setChecked(false);
            }
        });
        findViewById(R.id.reward_wechat_layout).setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                ivAlipayChoice.setChecked(false);
                ivWechatChoice.setChecked(true);
                ivBalanceChoice.setChecked(false);
            }
        });
        findViewById(R.id.reward_balance_layout).setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                ivAlipayChoice.setChecked(false);
                ivWechatChoice.setChecked(false);
                ivBalanceChoice.setChecked(true);
            }
        });

        ivReward.setOnClickListener(new MyOnClickListener() {
            @Override public void onClick() {
                clickReward();
            }
        });
    }

    @Override protected void populateData() {
        super.populateData();
        // 注册微信支付监听
        WxPayObserver.getInstance().register(this);

        // Created before the calls below because the grid click handlers and the payment callbacks
        // write into these lists.
        mSelectList = new ArrayList<>();
        mOrderList = new ArrayList<>();

        // Starts on index 0, which clickReward rejects, so the user has to pick an amount
        // explicitly.
        setChecked(0);
        // The adapter has to exist before findMemberInfo, whose success callback appends to it.
        initGridViewAdapter();
        findMemberInfo();
        getBalanceMoney();
    }

    @Override protected void onStart() {
        super.onStart();
        // Publishes this screen as the current activity; cleared again in onDestroy.
        Constants.mCurrentActivity = this;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // 解除微信支付监听
        WxPayObserver.getInstance().unregister(this);
        Constants.mCurrentActivity = null;
    }

    /**
     * Loads the wallet and stores its remaining amount; on a non-zero result only a toast is shown
     * and mBalanceMoney keeps its old value.
     */
    private void getBalanceMoney() {
        Api.getMoneyList(MDKApplication.userInfo.getId(), 1, 1, new ApiResponseHandler(this) {
            @Override public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() != 0) {
                    UIUtils.showToastShort(apiResponse.getMessage());
                } else {
                    Wallet wallet = JSONObject.parseObject(apiResponse.getMessage(), Wallet.class);
                    mBalanceMoney = wallet.getRemainAmount();
                }
            }
        });
    }

    /**
     * Resolves member ids into display data for the grid. With no ids it only shows a toast and
     * opens no progress dialog, which leaves the grid empty.
     */
    private void findMemberInfo() {
        if (mMemberIdList == null || mMemberIdList.size() == 0) {
            UIUtils.showToastShort("未选择任何聊天好友");
        } else {
            showProgressDialog("");
            String id = String.valueOf(MDKApplication.userInfo.getId());
            // Drops the current user's own id so they cannot reward themselves; the id is compared
            // as a string, matching how the intent list stores ids.
            if (mMemberIdList.contains(id)) {
                mMemberIdList.remove(id);
            }
            Api.findRongUserInfo(mMemberIdList, new ApiResponseHandler(this) {
                @Override public void onSuccess(ApiResponse apiResponse) {
                    if (apiResponse.getResult() != 0) {
                        UIUtils.showToastShort(apiResponse.getMessage());
                    } else {
                        // The parsed list is also kept in mMemberList so that setResultData can
                        // map selected ids back to usernames.
                        mMemberList = JSON.parseArray(apiResponse.getMessage(),
                                RongRewardBean.class);
                        mAdapter.append(mMemberList, true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                @Override public void onFinish() {
                    super.onFinish();
                    // Closes the dialog opened before the request once the call ends.
                    dimissDialog();
                }
            });
        }
    }

    private void initGridViewAdapter() {
        // Starts with no data; rows arrive from findMemberInfo.
        mAdapter = new CommonAdapter<RongRewardBean>(this, null, R.layout.item_reward) {
            @Override public void convert(ViewHolder helper, final RongRewardBean item, int position) {
                final CustomHead ivUserAvater = helper.getView(R.id.item_reward_userAvatar);
                TextView tvUname = helper.getView(R.id.item_reward_uname);
                final ImageButton ivPick = helper.getView(R.id.item_reward_pick);

                ivUserAvater.setHeadBg(R.drawable.img_user_bg2);
                LayoutUtil.formatCommonSize(ivUserAvater.getHeadView(), 80, 80);
                LayoutUtil.formatCommonSize(ivPick, 30, 30);
                LayoutUtil.formatCommonMargin(ivPick, 0, 0, 30, 0);

                ImageUtils.loadImage(ivUserAvater.getHeadImg(), item.getPicture());
                tvUname.setText(EncoderUtils.decodeUnicode(item.getUsername()));

                // Selection is keyed by the user id as a string; clickReward parses it back with
                // Integer.parseInt.
                final String selectId = String.valueOf(item.getUserid());
                ivUserAvater.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Tapping an avatar toggles it in mSelectList. The first tap adds the id,
                        // darkens the avatar with a semi-transparent black filter and shows the
                        // tick; the next tap removes the id and clears both.
                        if (mSelectList.contains(selectId)) {
                            mSelectList.remove(selectId);
                            ivUserAvater.getHeadImg().setColorFilter(null);
                            ivPick.setImageBitmap(null);
                        } else {
                            mSelectList.add(selectId);
                            ivUserAvater.getHeadImg().setColorFilter(Color.parseColor("#77000000"));
                            ivPick.setImageResource(R.drawable.reward_pick);
                        }
                    }
                });
            }
        };
        gvGridView.setAdapter(mAdapter);
    }

    /**
     * 打赏，三种支付方式
     * 1、支付宝支付
     * 2、微信支付
     * 3、余额支付
     */
    private void clickReward() {
        // Checks run in order: amount, then selection, then payment method, so only the first
        // problem found is reported.
        if (clickPosition == 0) {
            UIUtils.showToastShort("奖励金钱不能为0元");
        } else if (mSelectList == null || mSelectList.size() == 0) {
            UIUtils.showToastShort("奖励人数至少为1个");
        } else {
            // 每个接受打赏的人的金钱数
            double money = clickPosition * 2 - 1;
            // Alipay: one order per member; addReward starts the actual payment once the last
            // order number comes back.
            if (ivAlipayChoice.isChecked()) {
                for (String str : mSelectList) {
                    addReward(money, Integer.parseInt(str));
                }
            } else if (ivWechatChoice.isChecked()) {
                for (String str : mSelectList) {
                    addReward(money, Integer.parseInt(str));
                }
                showProgressDialog("");
                WxPayUtils.getInstance(getAbsActvity()).pay("打赏金钱", String.valueOf(mSelectList.size() * money));
            } else if (ivBalanceChoice.isChecked()) {
                // The balance must cover the whole batch; for example, 2 members at 7 need at
                // least 14.
                if(mBalanceMoney < mSelectList.size() * money) {
                    UIUtils.showToastShort("余额不足，请先充值。");
                } else {
                    for (String str : mSelectList) {
                        addRewardBalance(money, Integer.parseInt(str));
                    }
                }
            } else {
                UIUtils.showToastShort("请选择支付方式");
            }
        }
    }

    /**
     * Marks one amount button as selected and records its index; an index outside 0 to 5 deselects
     * all buttons and leaves clickPosition unchanged.
     */
    private void setChecked(int position) {
        for (int i = 0; i < ivMoneyLists.length; i++) {
            if (i == position) {
                ivMoneyLists[i].setSelected(true);
                clickPosition = i;
            } else {
                ivMoneyLists[i].setSelected(false);
            }
        }
    }

    /**
     * Alipay result handler: status "9000" confirms every collected order, while "8000" and any
     * other status only show a toast. In every case the order list is emptied so the next attempt
     * starts a fresh batch.
     */
    private final PayUtils.OnPayCompleteListener mPayListener = new PayUtils.OnPayCompleteListener() {
        @Override public void onComplete(PayResult payResult) {
            if ("9000".equals(payResult.getResultStatus())) {
                // 支付成功
                for (String order : mOrderList) {
                    addRewardUpdate(order);
                }
            } else if ("8000".equals(payResult.getResultStatus())) {
                // 支付结果确认中
                UIUtils.showToastShort("支付结果确认中");
            } else {
                // 支付失败
                UIUtils.showToastShort("支付失败");
            }
            mOrderList.clear();
        }
    };

    // 微信支付回调
    @Override public void onReceived(int errCode) {
        // Only errCode 0 leads to confirmation; for any other code the order list is kept as it
        // is.
        if (errCode == 0) {
            // 支付成功
            for (String order : mOrderList) {
                addRewardUpdate(order);
            }
            mOrderList.clear();
        }
    }

    // 余额支付
    private synchronized void addRewardBalance(double money, int memberId) {
        showProgressDialog(R.string.loading);
        Api.addReward(MDKApplication.userInfo.getId(), memberId, money, 1, 0, "", "", "", "", new ApiResponseHandler(this) {
            @Override public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() == 0) {
                    String rewardOrderNo = apiResponse.getMessage();
                    mOrderList.add(rewardOrderNo);
                    if (mOrderList.size() == mSelectList.size()) {
                        for (String str : mOrderList) {
                            addRewardUpdate(str);
                        }
                        mOrderList.clear();
                    }
                } else {
                    UIUtils.showToastShort(apiResponse.getMessage());
                }
            }
            @Override public void onFinish() {
                super.onFinish();
                dimissDialog();
            }
        });
    }

    /**
     * Creates one order to be paid externally. Only when Alipay is still checked and the last
     * order has arrived does it open the Alipay payment for the full total; with WeChat the orders
     * just build up for onReceived.
     */
    private synchronized void addReward(final double money, int memberId) {
        showProgressDialog(R.string.loading);
        Api.addReward(MDKApplication.userInfo.getId(), memberId, money, 0, 0, "", "", "", "", new ApiResponseHandler(this) {
            @Override public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() == 0) {
                    String rewardOrderNo = apiResponse.getMessage();
                    mOrderList.add(rewardOrderNo);
                    if (ivAlipayChoice.isChecked() && mOrderList.size() == mSelectList.size()) {
                        PayUtils.getInstance(getAbsActvity()).pay("打赏", "打赏金钱", String.valueOf(mSelectList.size() * money),
                                mPayListener);
                    }
                } else {
                    UIUtils.showToastShort(apiResponse.getMessage());
                }
            }
            @Override public void onFinish() {
                super.onFinish();
                dimissDialog();
            }
        });
    }

    /**
     * Confirms one paid order. Each success raises mUpdateCount, and when it equals the number of
     * selected members the batch is done and setResultData returns to the caller. A failed
     * confirmation shows a long toast, and the count then stays short of the target.
     */
    private synchronized void addRewardUpdate(String order) {
        showProgressDialog(R.string.loading);
        Api.addRewardUpdate(order, 1, "", new ApiResponseHandler(this) {
            @Override public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() == 0) {
                    mUpdateCount++;
                    if (mUpdateCount == mSelectList.size()) {
                        UIUtils.showToastShort("奖TA成功");
                        setResultData();
                    }
                } else {
                    UIUtils.showToastLong(apiResponse.getMessage());
                }
            }
            @Override public void onFinish() {
                super.onFinish();
                dimissDialog();
            }
        });
    }

    private void setResultData() {
        Logger.e(TAG, "设置结果数据");
        ArrayList<String> mTempList = new ArrayList<>();
        // Maps selected ids back to usernames through mMemberList, so names come out in grid order
        // rather than in the order they were tapped.
        for (RongRewardBean bean : mMemberList) {
            if (mSelectList.contains(String.valueOf(bean.getUserid()))) {
                mTempList.add(bean.getUsername());
            }
        }
        Logger.e(TAG, "准备结果数据");
        for (String string : mTempList) {
            Logger.e(TAG, "准备结果数据-->" + string);
        }
        // Reset so that a later batch counts from zero.
        mUpdateCount = 0;
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("reward_names", mTempList);
        // Sends the per-member amount as an int, the same clickPosition * 2 - 1 used for payment.
        bundle.putInt("reward_money", clickPosition * 2 - 1);
        data.putExtras(bundle);
        Logger.e(TAG, "完成结果数据");
        setResult(RESULT_OK, data);
        finish();
    }
}
