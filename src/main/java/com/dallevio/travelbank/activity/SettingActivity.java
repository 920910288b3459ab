/*
 * Shows the settings screen: it routes taps to the password, profile, about-us and home screens,
 * clears the cache, toggles whether the user is shown on the map, and logs out. The field userInfo
 * is copied from MDKApplication.userInfo in populateData and drives the two-end toggle. showLeft
 * and showRight repaint four image views from its lbsUid, and showByMap replaces both the field
 * and the global copy with the server's answer. Background work reports back through mHandler,
 * which dismisses the cache dialog on a CACHE_DIALOG message and also runs the delayed jump to the
 * login screen after logout.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.CommonDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.DataCleanManagerUtils;
import com.dallevio.travelbank.utils.FileUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.UIUtils;

import io.rong.imkit.RongIM;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends AbstractActivity {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private RelativeLayout rlUpdatePassword;
    /**
     * The two tappable ends of the map-visibility toggle; showLeft and showRight swap the open and
     * close images between them.
     */
    private ImageView ivCircleChoiceLeft;
    private ImageView ivCircleChoiceRight;
    private RelativeLayout rlUserInfo;
    private RelativeLayout rlAboutUs;
    /**
     * Indicator dots; after showLeft or showRight, one of them shows set_white_circle and the
     * other is cleared, matching the chosen side.
     */
    private ImageView ivCircleBlackRight;
    private ImageView ivCircleBlackLeft;
    private RelativeLayout rlClearCache;
    private TextView tvClearCache;
    private ImageView ivLogout;
    private TextView tvUserInfo;
    private TextView tvAboutUs;
    private TextView tvUpdateVersion;
    private TextView tvUpdatePassword;
    private TextView tvAskText;
    private ImageView ivCircleBar;
    private ImageView ivCircleWhite;

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return SettingActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setupView() {
        super.setupView();
        // The header ids are the same ones the other screens pass to
        // LayoutUtil.formatCommonHeader.
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);

        rlUpdatePassword = (RelativeLayout) findViewById(R.id.set_update_password_layout);

        rlUserInfo = (RelativeLayout) findViewById(R.id.set_user_info_layout);
        rlAboutUs = (RelativeLayout) findViewById(R.id.set_about_us_layout);
        rlClearCache = (RelativeLayout) findViewById(R.id.set_clear_cache_layout);

        tvUpdatePassword = (TextView) findViewById(R.id.set_update_password);
        tvUserInfo = (TextView) findViewById(R.id.set_user_info);
        tvAboutUs = (TextView) findViewById(R.id.set_about_us);
        tvUpdateVersion = (TextView) findViewById(R.id.set_update_version);
        tvClearCache = (TextView) findViewById(R.id.set_clear_cache);

        ivLogout = (ImageView) findViewById(R.id.set_logout);
        tvAskText = (TextView) findViewById(R.id.set_ask_text);
        ivCircleBar = (ImageView) findViewById(R.id.set_circle_bar);
        ivCircleWhite = (ImageView) findViewById(R.id.set_circle_white);


        ivCircleBlackLeft = (ImageView) findViewById(R.id.set_circle_black_left);
        ivCircleBlackRight = (ImageView) findViewById(R.id.set_circle_black_right);
        ivCircleChoiceLeft = (ImageView) findViewById(R.id.set_circle_circle_left);
        ivCircleChoiceRight = (ImageView) findViewById(R.id.set_circle_circle_Right);


    }

    @Override
    protected void formatViews() {
        super.formatViews();
        // Runs on the fields bound in setupView, so those must already be set.
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.setting));


        LayoutUtil.formatCommonPadding(findViewById(R.id.set_middle_layout), 88, 128, 88, 0);
        // Each of the five row labels gets the same padding (27 above and below) and the same text
        // value 30, so the rows stay uniform.
        LayoutUtil.formatCommonPadding(tvUpdatePassword, 0, 27, 0, 27);
        LayoutUtil.formatCommonPadding(tvUserInfo, 0, 27, 0, 27);
        LayoutUtil.formatCommonPadding(tvAboutUs, 0, 27, 0, 27);
        LayoutUtil.formatCommonPadding(tvUpdateVersion, 0, 27, 0, 27);
        LayoutUtil.formatCommonPadding(tvClearCache, 0, 27, 0, 27);

        LayoutUtil.formatCommonTextView(tvUpdatePassword, 30, 0, 0);
        LayoutUtil.formatCommonTextView(tvUserInfo, 30, 0, 0);
        LayoutUtil.formatCommonTextView(tvAboutUs, 30, 0, 0);
        LayoutUtil.formatCommonTextView(tvUpdateVersion, 30, 0, 0);
        LayoutUtil.formatCommonTextView(tvClearCache, 30, 0, 0);

        LayoutUtil.formatCommonMargin(tvAskText, 0, 129, 0, 20);
        LayoutUtil.formatCommonTextView(tvAskText, 30, 0, 0);

        // The dot margins mirror each other: the left dot gets 12 on its right side and the right
        // dot gets 12 on its left side.
        LayoutUtil.formatCommonMargin(ivCircleBlackLeft, 0, 0, 12, 0);
        LayoutUtil.formatCommonMargin(ivCircleBlackRight, 12, 0, 0, 0);

        // Same mirroring for the toggle ends, with 80 on the outer side of each.
        LayoutUtil.formatCommonMargin(ivCircleChoiceLeft, 80, 0, 0, 0);
        LayoutUtil.formatCommonMargin(ivCircleChoiceRight, 0, 0, 80, 0);


        LayoutUtil.formatCommonMargin(ivLogout, 0, 0, 0, 32);

        LayoutUtil.formatCommonMargin(findViewById(R.id.set_bottom_view), 0, 0, 0, 95);

    }

    @Override
    protected void setListener() {
        super.setListener();
        // 设置头部返回按钮
        ibBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // 设置主页按钮
        ibHome.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
            }
        });

        // 修改密码
        rlUpdatePassword.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), UpdatePasswordActivity.class, false);
            }
        });
        // 修改个人信息
        rlUserInfo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                // Passes the logged-in user's id under the key comment_id, read from
                // MDKApplication.userInfo rather than the local field.
                bundle.putInt("comment_id", MDKApplication.userInfo.getId());
                ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class, false, bundle);
            }
        });
        // 关于我们
        rlAboutUs.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), AboutUsActivity.class, false);
            }
        });
        // 清理缓存
        rlClearCache.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The cleanup call runs on the UI thread before the progress dialog appears. The
                // worker thread only waits 2000 ms and then posts CACHE_DIALOG, so the dialog
                // stays up about two seconds before mHandler dismisses it and shows the success
                // toast.
                DataCleanManagerUtils.cleanApplicationData(getAbsActvity(), "");
                showProgressDialog(R.string.progress_cleancache);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Message.obtain takes a message from the shared pool, and sending it in
                        // finally means mHandler receives it even when the sleep is interrupted.
                        Message msg = Message.obtain();
                        try {
                            Thread.sleep(2000);
                            msg.what = CACHE_DIALOG;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });

        ivCircleChoiceLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The left end acts only when lbsUid is -1, which is the state populateData draws
                // with showRight, so tapping the side that is already selected does nothing.
                // Example: lbsUid -1, right side shown, left tap calls showByMap.
                if (userInfo.getLbsUid() == -1) {
                    showByMap();
                }
            }
        });
        ivCircleChoiceRight.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // Mirror of the left end: acts only when lbsUid is not -1, the state drawn by
                // showLeft.
                if (userInfo.getLbsUid() != -1) {
                    showByMap();
                }
            }
        });


        ivLogout.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // logout runs from the alert's click listener, so nothing is cleared until the
                // user answers the confirmation.
                CommonDialog.createAlertDialog(getAbsActvity(),
                        UIUtils.getString(R.string.confirm_logout),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                logout();
                            }
                        }).show();
            }
        });

    }

    @Override
    protected void populateData() {
        super.populateData();
        // The click handlers read this field. An lbsUid other than -1 selects the left end, and -1
        // selects the right end.
        userInfo = MDKApplication.userInfo;
        if (userInfo.getLbsUid() != -1) {
            showLeft();
        } else {
            showRight();
        }
    }

    /**
     * The what code for the cache-cleared message; handleMessage ignores any other value.
     */
    private final int CACHE_DIALOG = 1;


    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread. That lets the worker thread post to it while the dialog and toast
     * calls in handleMessage run on the UI thread.
     */
    Handler mHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CACHE_DIALOG:
                    dimissDialog();
                    UIUtils.showToastShort("清除缓存成功");
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the shared HTTP client to cancel requests tied to this activity when the screen is
        // paused.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    /**
     * Local copy of the account. It is set in populateData and replaced after a successful
     * showByMap, where MDKApplication.userInfo gets the same object.
     */
    private UserAccountInfo userInfo;


    // 退出登录
    private void logout() {
        showProgressDialog("");
        // getInstance is checked for null before the IM logout is called on it.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }

        // 序列化里的数据也删掉
        File file = new File(StorageUtils.DEFAULT_OBJECT_PATH, "user.object");
        if (file.exists()) {
            FileUtils.delFiles(file);
        }
        MDKApplication.userInfo = null;
        // The jump to LoginActivity waits 2000 ms on mHandler, on the UI thread, and dismisses the
        // progress dialog first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true);
            }
        }, 2000);
    }

    /**
     * 设置是否露图
     */
    private void showByMap() {
        // A location is needed. If AMapUtil has no MapBean, the tap is ignored without showing any
        // dialog.
        MapBean mapBean = AMapUtil.getInstance().getMapBean();
        if (mapBean != null) {
            showProgressDialog(R.string.loading);
            Api.isShowByMap(userInfo.getId(), mapBean.getLongitude(), mapBean.getLatitude(), new ApiResponseHandler(this) {
                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    // On result 0 the message body is parsed as a UserAccountInfo, which replaces
                    // both the global and the local account, and the toggle is redrawn from its
                    // lbsUid. Any other result shows the message as a toast.
                    if (apiResponse.getResult() == 0) {
                        UserAccountInfo accountInfo = JSON.parseObject(apiResponse.getMessage(), UserAccountInfo.class);
                        MDKApplication.userInfo = accountInfo;
                        userInfo = accountInfo;
                        if (userInfo.getLbsUid() != -1) {
                            showLeft();
                        } else {
                            showRight();
                        }
                    } else {
                        UIUtils.showToastShort(apiResponse.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish dismisses the loading dialog whether the call succeeded or failed.
                    super.onFinish();
                    dimissDialog();
                }
            });
        }
    }

    private void showLeft() {
        // Marks the left end open and the right end closed, and shows the white dot on the left
        // only. showRight is its exact mirror.
        ivCircleChoiceLeft.setImageResource(R.drawable.set_circle_open);
        ivCircleChoiceRight.setImageResource(R.drawable.set_circle_close);
        ivCircleBlackRight.setImageDrawable(null);
        ivCircleBlackLeft.setImageResource(R.drawable.set_white_circle);
    }

    private void showRight() {
        ivCircleChoiceLeft.setImageResource(R.drawable.set_circle_close);
        ivCircleChoiceRight.setImageResource(R.drawable.set_circle_open);
        ivCircleBlackRight.setImageResource(R.drawable.set_white_circle);
        ivCircleBlackLeft.setImageDrawable(null);
    }
}
