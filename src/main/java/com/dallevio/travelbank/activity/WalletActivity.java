/*
 * Shows the signed-in user's wallet: three totals from the server and a paged list of records in a
 * pull-to-refresh list, plus top-up and withdrawal flows. setupView, formatViews and setListener
 * bind, size and wire the views, and populateData reads the global user, builds the adapter and
 * loads page 1. getMoneyList fills the totals and the adapter and advances pageIndex, which the
 * pull-up and pull-down callbacks share. A top-up goes from the amount dialog to addMoney, which
 * stores moneyOrderNo, then to PayUtils, mPayListener and addMoneyUpdate. A withdrawal goes from
 * the amount dialog to the account dialog in showZhiFu and then to addCash.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.Wallet;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.BlurDialog;
import com.dallevio.travelbank.dialog.BlurStringDialog;
import com.dallevio.travelbank.pay.PayResult;
import com.dallevio.travelbank.pay.PayUtils;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.util.List;

public class WalletActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private String tag = WalletActivity.class.getSimpleName();
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private LinearLayout topLayout;
    private ImageView ivTop;
    private LinearLayout llLeft;
    private LinearLayout llMid;
    private LinearLayout llRight;
    private TextView tvLeft;
    private TextView tvMid;
    private TextView tvRight;
    private PullToRefreshListView mListView; //账户金额列表
    private LinearLayout bottomLayout;
    private TextView tvPaid;
    private TextView tvReceived;
    private TextView tvRemain;
    private ImageView ivChongZhi;
    private ImageView ivTiXian;

    /**
     * Copy of MDKApplication.userInfo taken in populateData. Its id is sent with every list and
     * withdrawal request, and each row compares against it to decide the direction.
     */
    private UserAccountInfo userInfo;
    private CommonAdapter<Wallet.WalletRecord> mWalletAdapter;
    /**
     * Next page to request. It starts at 1, only grows when a page comes back with records, and
     * pull-down resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Order number returned by addMoney and read by addMoneyUpdate once payment completes; only
     * the most recent order is kept.
     */
    private String moneyOrderNo;

    /**
     * Receives the payment outcome started in addMoney; only a successful status goes on to tell
     * the server.
     */
    private final PayUtils.OnPayCompleteListener mPayListener = new PayUtils.OnPayCompleteListener() {
        @Override
        public void onComplete(PayResult payResult) {
            // Status "9000" triggers addMoneyUpdate, "8000" only shows a pending toast, and any
            // other status shows a failure toast with no server call.
            if ("9000".equals(payResult.getResultStatus())) {
                addMoneyUpdate();
            } else if ("8000".equals(payResult.getResultStatus())) {
                //支付结果确认中
                UIUtils.showToastShort("支付结果确认中");
            } else {
                UIUtils.showToastShort("支付失败");
            }
        }

    };

    @Override
    protected int getLayoutView() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        topLayout = (LinearLayout) findViewById(R.id.wallet_top_layout);
        ivTop = (ImageView) findViewById(R.id.wallet_top_bg);
        llLeft = (LinearLayout) findViewById(R.id.wallet_left_layout);
        llMid = (LinearLayout) findViewById(R.id.wallet_mid_layout);
        llRight = (LinearLayout) findViewById(R.id.wallet_right_layout);
        tvLeft = (TextView) findViewById(R.id.wallet_left_textview);
        tvMid = (TextView) findViewById(R.id.wallet_mid_textview);
        tvRight = (TextView) findViewById(R.id.wallet_right_textview);
        mListView = (PullToRefreshListView) findViewById(R.id.pullToListview);
        bottomLayout = (LinearLayout) findViewById(R.id.wallet_bottom_layout);
        tvPaid = (TextView) findViewById(R.id.wallet_paidAmount);
        tvReceived = (TextView) findViewById(R.id.wallet_receivedAmount);
        tvRemain = (TextView) findViewById(R.id.wallet_remainAmount);
        ivChongZhi = (ImageView) findViewById(R.id.wallet_chongzhi);
        ivTiXian = (ImageView) findViewById(R.id.wallet_tixian);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.wallet));
        LayoutUtil.formatCommonMargin(topLayout, 24, 24, 24, 0);
        LayoutUtil.formatCommonSize(topLayout, 0, 230);
        LayoutUtil.formatCommonMargin(findViewById(R.id.wallet_top_top_layout), 0, 29, 0, 10);
        LayoutUtil.formatCommonMargin(findViewById(R.id.wallet_divider), 24, 19, 24, 19);
        LayoutUtil.formatCommonMargin(mListView, 24, 0, 24, 0);
        LayoutUtil.formatCommonPadding(tvLeft, 50, 0, 0, 0);
        LayoutUtil.formatCommonPadding(tvRight, 0, 0, 50, 0);
        LayoutUtil.formatCommonSize(llLeft, 100, 100);
        LayoutUtil.formatCommonSize(llMid, 100, 100);
        LayoutUtil.formatCommonSize(llRight, 100, 100);
        LayoutUtil.formatCommonMargin(llLeft, 45, 0, 0, 0);
        LayoutUtil.formatCommonMargin(llRight, 0, 0, 45, 0);
        LayoutUtil.formatCommonPadding(bottomLayout, 30, 26, 30, 48);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnRefreshListener(this);
        // The 4-unit divider height goes through ScreenAdapter.computeWidth, the same helper the
        // rows use for their height.
        mListView.getRefreshableView().setDividerHeight(ScreenAdapter.getIntance().computeWidth(4));
        // BOTH turns on the pull-down and pull-up callbacks below, which reload page 1 or fetch
        // the next page respectively.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        //禁止分割线
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.getRefreshableView().setFooterDividersEnabled(false);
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
        ivChongZhi.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                final BlurDialog mPayDialog = BlurDialog.newInstance(UIUtils.getString(R.string.input_chongzhi));
                mPayDialog.setBlurDialogClickListener(new BlurDialog.BlurDialogClickListener() {
                    @Override
                    public void onBlurDialogClick(String etString) {
                        // The amount must be under 8 characters and pass isMoney, so "1234567"
                        // passes the length check while "12345.67" (8 characters) is rejected.
                        if (etString.length() < 8 && StringUtils.isMoney(etString)) {
                            // The dialog closes only on valid input, so on a bad amount it stays
                            // open with a toast and the user can correct it.
                            addMoney(Double.parseDouble(etString));
                            mPayDialog.dismiss();
                        } else {
                            UIUtils.showToastShort(R.string.money_format_not);
                        }
                    }
                });
                mPayDialog.show(getSupportFragmentManager(), "mPayDialog");
            }
        });
        ivTiXian.setOnClickListener(new MyOnClickListener() {
            // Field of this listener, overwritten on each valid entry and passed by value to
            // showZhiFu.
            double tiXianMoney;

            @Override
            public void onClick() {
                final BlurDialog mTiXianDialog = BlurDialog.newInstance(UIUtils.getString(R.string.input_tixian));
                mTiXianDialog.setBlurDialogClickListener(new BlurDialog.BlurDialogClickListener() {
                    @Override
                    public void onBlurDialogClick(String etString) {
                        if (etString.length() < 8 && StringUtils.isMoney(etString)) {
                            tiXianMoney = Double.parseDouble(etString);
                            mTiXianDialog.dismiss();
                            // Nothing is sent yet; the second dialog still has to collect the
                            // payout account before addCash runs.
                            showZhiFu(tiXianMoney);
                        } else {
                            UIUtils.showToastShort(R.string.money_format_not);
                        }
                    }
                });
                mTiXianDialog.show(getSupportFragmentManager(), "mTiXianDialog");
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        userInfo = MDKApplication.userInfo;
        initWalletAdapter();
        // Page size is 10, and isClear is true so the first page replaces whatever the adapter
        // holds.
        getMoneyList(userInfo.getId(), pageIndex, 10, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the shared HTTP client to cancel the requests started with this activity as their
        // handler context.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    /**
     * Second step of a withdrawal: asks for the payout account and submits only when it looks like
     * a phone number or an email address.
     */
    private void showZhiFu(final double tiXianMoney) {
        final BlurStringDialog mZhiFuDialog = BlurStringDialog.newInstance
                (UIUtils.getString(R.string.input_alipay));
        mZhiFuDialog.show(getSupportFragmentManager(), "mZhiFuDialog");
        mZhiFuDialog.setBlurDialogClickListener(new BlurStringDialog.BlurStringDialogClickListener() {
            @Override
            public void onBlurDialogClick(String etString) {
                // Invalid input leaves the dialog open and shows a toast, so the amount from the
                // first step is not lost.
                if (StringUtils.isPhoneNum(etString) || StringUtils.isMail(etString)) {
                    //提交提现和支付宝信息
                    addCash(tiXianMoney, etString);
                    mZhiFuDialog.dismiss();
                } else {
                    UIUtils.showToastShort(R.string.zhifu_format_not);
                }
            }
        });
    }

    /**
     * 添加提现信息
     *
     * @param money 提现金额
     */
    private void addCash(double money, String alipayNumber) {
        // Passes the user id, amount, an empty string, the account and the user's name and mobile.
        // A result of 0 shows the accepted toast; anything else shows the server message, and the
        // list is not reloaded either way.
        Api.addCash(userInfo.getId(), money, "", alipayNumber, userInfo.getUsername(), userInfo.getMobile(), new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() == 0) {
                    UIUtils.showToastShort("您的提现已受理");
                } else {
                    UIUtils.showToastShort(apiResponse.getMessage());
                }
            }
        });
    }

    /**
     * 生成充值订单
     *
     * @param money 充值金额
     */
    private void addMoney(final double money) {
        // On result 0 the message field holds JSON text whose orderNo is stored before payment
        // starts, because mPayListener's update step reads moneyOrderNo.
        Api.addMoney(MDKApplication.userInfo.getId(), money, "", new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                Logger.e(tag, "result---" + apiResponse.getResult());
                if (apiResponse.getResult() != 0) {
                    UIUtils.showToastShort(apiResponse.getMessage());
                } else {
                    JSONObject object = JSONObject.parseObject(apiResponse.getMessage());
                    moneyOrderNo = object.getString("orderNo");
                    // The amount goes to PayUtils as String.valueOf(money), so an entry of 50
                    // becomes "50.0".
                    PayUtils.getInstance(getAbsActvity()).pay("充值", "充值金钱", String.valueOf(money), mPayListener);
                }
            }
        });
    }

    /**
     * 充值成功后更新金额
     */
    private void addMoneyUpdate() {
        // The progress dialog is closed in onFinish, so it goes away whether the update succeeds
        // or fails; the server message is shown as-is and the list is not reloaded here.
        showProgressDialog(R.string.loading);
        Api.addMoneyUpdate(moneyOrderNo, new ApiResponseHandler(this) {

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
     * 获取用户账务列表
     *
     * @param userid   用户ID
     * @param page     页码
     * @param pageSize 每页记录数
     */
    private void getMoneyList(Integer userid, int page, int pageSize, final boolean isClear) {
        // isClear chooses between replacing the adapter contents (first page or pull-down) and
        // appending (pull-up).
        showProgressDialog(R.string.loading);
        Api.getMoneyList(userid, page, pageSize, new ApiResponseHandler(this) {

                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        if (apiResponse.getResult() != 0) {
                            UIUtils.showToastShort(apiResponse.getMessage());
                        } else {
                            // The message field carries JSON text that fastjson maps to a Wallet
                            // holding the three totals and the record list; the totals are
                            // refreshed on every successful page, not just the first.
                            Wallet wallet = JSONObject.parseObject(apiResponse.getMessage(), Wallet.class);
                            List<Wallet.WalletRecord> moneyRecordList = wallet.getMoneyRecordList();
                            //设置顶部金额
                            tvPaid.setText(StringUtils.formatMoney(wallet.getPaidAmount()));
                            tvReceived.setText(StringUtils.formatMoney(wallet.getReceivedAmount()));
                            tvRemain.setText(StringUtils.formatMoney(wallet.getRemainAmount()));
                            // Example: page 1 returns records, so pageIndex becomes 2 and the rows
                            // replace the old ones; a pull-up then asks for page 2 and appends.
                            if (moneyRecordList != null && moneyRecordList.size() != 0) {
                                pageIndex++;
                                mWalletAdapter.append(moneyRecordList, isClear);
                                mWalletAdapter.notifyDataSetChanged();
                            } else {
                                UIUtils.showToastShort(R.string.no_more);
                                if (isClear) {
                                    mWalletAdapter.clearData();
                                    mWalletAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the pull indicator and progress dialog
                        // always stop.
                        mListView.onRefreshComplete();
                        dimissDialog();
                    }

                }
        );
    }

    private void initWalletAdapter() {

        // Starts with no data; rows arrive through append in getMoneyList, and convert styles each
        // row on every bind.
        mWalletAdapter = new CommonAdapter<Wallet.WalletRecord>(getAbsActvity(), null, R.layout
                .item_wallet) {
            @Override
            public void convert(ViewHolder helper, Wallet.WalletRecord item, int position) {
                LinearLayout llLayout = helper.getView(R.id.item_wallet_layout);
                TextView tvUname = helper.getView(R.id.item_wallet_uname);
                TextView tvType = helper.getView(R.id.item_wallet_type);
                TextView tvMoney = helper.getView(R.id.item_wallet_money);
                TextView tvDate = helper.getView(R.id.item_wallet_date);
                // The row height is recomputed from the 87-unit design value each time a row is
                // bound.
                llLayout.getLayoutParams().height = ScreenAdapter.getIntance().computeWidth(87);
                LayoutUtil.formatCommonPadding(llLayout, 40, 0, 42, 0);
                LayoutUtil.formatCommonTextView(tvUname, 28, 0, 0);
                LayoutUtil.formatCommonMargin(tvUname, 0, 0, 60, 0);
                LayoutUtil.formatCommonTextView(tvType, 28, 0, 0);
                LayoutUtil.formatCommonMargin(tvType, 20, 0, 45, 0);
                LayoutUtil.formatCommonTextView(tvMoney, 28, 0, 0);
                LayoutUtil.formatCommonMargin(tvMoney, 0, 0, 32, 0);
                LayoutUtil.formatCommonTextView(tvDate, 28, 0, 0);
                // When the user is the payer the row shows the outgoing label in white with the
                // receiver's name; otherwise it shows the incoming label in red with the payer's
                // name. An empty name falls back to a fixed literal, and a present one is passed
                // through decodeUnicode.
                if (userInfo.getId() == item.getPayId()) {
                    //支出
                    tvType.setText("—支—");
                    tvType.setTextColor(UIUtils.getColor(R.color.white));
                    if (StringUtils.isEmpty(item.getReceiverName()))
                        tvUname.setText("xiaohou");
                    else
                        tvUname.setText(EncoderUtils.decodeUnicode(item.getReceiverName()));
                } else {
                    //收入
                    tvType.setText("—收—");
                    tvType.setTextColor(UIUtils.getColor(R.color.wallet_red));
                    if (StringUtils.isEmpty(item.getPayName()))
                        tvUname.setText("xiaohou");
                    else
                        tvUname.setText(EncoderUtils.decodeUnicode(item.getPayName()));
                }
                // The amount is printed with String.valueOf after a ¥ sign, with no rounding or
                // formatting.
                tvMoney.setText("￥" + String.valueOf(item.getMoney()));
                // addTime is multiplied by 1000L, so the product is computed as a long, and the
                // two pattern pieces join to "yyyy.MM.dd".
                tvDate.setText("—  " + DateUtils.date2String(item.getAddTime() * 1000L, "yyyy.MM" +
                        ".dd"));
            }
        };
        mListView.setAdapter(mWalletAdapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉刷新
        pageIndex = 1;
        // Resetting to 1 with isClear true makes a pull-down replace the list instead of adding to
        // it.
        getMoneyList(userInfo.getId(), pageIndex, 10, true);
    }

    /**
     * Requests the current pageIndex with isClear false, so new rows are added after the existing
     * ones.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //上拉刷新
        getMoneyList(userInfo.getId(), pageIndex, 10, false);
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return WalletActivity.class;
    }

}
