/*
 * Login screen that signs a user in by phone number and password or through a third-party
 * platform, and on success stores the account, sets a push alias and connects to RongIM. Password
 * login goes through handleLogin, which validates input and calls Api.login with mLoginHandler.
 * Third-party login sets mLoginStatus, then otherLogin checks network and location and sends any
 * cached platform user id to the server. With no id, or one the server rejects, it authorizes
 * through SharedUtils or registers through otherRegister; both paths cache the id and call
 * otherLogin again after one second. mLoginStatus, mPlatform and mapBean carry state between these
 * steps.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.bean.OpenAccountInfo;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.CommonDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.MDKAppManager;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.IOUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.RongCloudUtils;
import com.dallevio.travelbank.utils.SharedUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import io.rong.imkit.RongIM;

public class LoginActivity extends AbstractActivity {

    private String tag = "LoginActivity";
    /**
     * Built on the thread that creates the activity, so the delayed otherLogin retries posted here
     * run on that same thread.
     */
    private Handler mHandler = new Handler();
    /** 注册 */
    private TextView tvRegister;
    /** 登陆 */
    private TextView tvLogin;
    /** 忘记密码 */
    private TextView tvToFindPwd;
    /** 忘记密码箭头 */
    private ImageView ivToFindPwd;
    /** 用户名，登陆手机号 */
    private EditText etPhone;
    /** 用户密码 */
    private EditText etPwd;

    /** 更快的连接第三方文本 */
    private TextView tvFastText;

    /** 微信登陆 */
    private ImageButton ibWeixin;
    /** qq登陆 */
    private ImageButton ibQQ;
    /** 微博登陆 */
    private ImageButton ibWeibo;

    /** 当前定位经纬度信息 */
    private MapBean mapBean;

    /**
     * Holds "weixin", "qq" or "weibo", set by a button listener just before otherLogin; it is both
     * the CacheUtils key for the cached platform user id and the login type sent to the server. It
     * is null until a button is pressed, and otherLogin calls equals on it.
     */
    private String mLoginStatus;

    /** 第三方登陆的Flatform对象 */
    private Platform mPlatform;

    /** 是不可打开系统消息 */
    private boolean isOpenSystemMsg;

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return LoginActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This flag is passed on to the RongIM connect call in loginSuccess; it stays false
            // when the extra or the bundle is absent.
            isOpenSystemMsg = bundle.getBoolean("open_system_msg", false);
        }
    }

    @Override
    protected void setupView() {
        super.setupView();

        tvRegister = (TextView) findViewById(R.id.login_register);
        tvLogin = (TextView) findViewById(R.id.login_login);
        tvToFindPwd = (TextView) findViewById(R.id.login_find_pwd);
        ivToFindPwd = (ImageView) findViewById(R.id.login_find_iv);
        etPhone = (EditText) findViewById(R.id.login_phone);
        etPwd = (EditText) findViewById(R.id.login_pwd);
        tvFastText = (TextView) findViewById(R.id.login_fast_text);
        ibWeixin = (ImageButton) findViewById(R.id.login_weixin);
        ibQQ = (ImageButton) findViewById(R.id.login_qq);
        ibWeibo = (ImageButton) findViewById(R.id.login_weibo);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        // top layout
        LayoutUtil.formatCommonMargin(findViewById(R.id.login_top_layout), 312, 164, 0,
                118);

        // user name edittext
        LayoutUtil.formatCommonEditText(etPhone, 0, 26, 0, 73, 0, 0);
        LayoutUtil.formatCommonMargin(etPhone, 72, 0, 72, 0);
        LayoutUtil.formatCommonPadding(etPhone, 38, 22, 0, 24);

        // password edittext
        LayoutUtil.formatCommonEditText(etPwd, 0, 26, 0, 73, 0, 0);
        LayoutUtil.formatCommonMargin(etPwd, 72, 53, 72, 0);
        LayoutUtil.formatCommonPadding(etPwd, 38, 22, 0, 24);

        // 忘记密码
        LayoutUtil.formatCommonMargin(ivToFindPwd, 80, 45, 9, 0);
        LayoutUtil.formatCommonMargin(tvToFindPwd, 0, 33, 0, 0);

        // 第三方登陆
        LayoutUtil.formatCommonMargin(tvFastText, 0, 150, 0, 47);
        tvFastText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_30);

        // 从其他页面传过来的手机号码
        String phone = "";
        // A phone number handed over by another screen fills the field here, and populateData
        // later checks the field's length to decide whether to restore the cached login.
        if (getIntent() != null && getIntent().getStringExtra("phone") != null) {
            phone = getIntent().getStringExtra("phone");
        }
        if (!StringUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvRegister.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), RegisterActivity.class, false);
            }
        });

        tvLogin.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                handleLogin();
            }
        });

        tvToFindPwd.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), FindPasswordActivity.class, false);
            }
        });

        ibWeixin.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                mLoginStatus = "weixin";
                otherLogin(Wechat.NAME);
            }
        });
        ibQQ.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                mLoginStatus = "qq";
                otherLogin(QQ.NAME);
            }
        });
        ibWeibo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                mLoginStatus = "weibo";
                otherLogin(SinaWeibo.NAME);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        String phoneNo = CacheUtils.getString(this, "login_phone", "");
        String pwd = CacheUtils.getString(this, "login_pwd", "");
        // Assumes formatViews already ran: a non-empty field means a number came from the intent,
        // so the cached phone and password are not applied.
        if (etPhone.length() == 0) { // 没有从其他页面传过来的手机号码时
            etPhone.setText(phoneNo);
            // handleLogin always caches the password as an empty string, so after any password
            // login this restores a blank password field.
            etPwd.setText(pwd);
        }

        // 初始化短信验证模块
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APPKEY", "YOUR_SMSSDK_APPSECRET");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops requests still tied to this activity so their callbacks do not show dialogs or
        // toasts after it leaves the foreground.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    /**
     * 第三方登陆
     *
     * @param name 第三方名称
     */
    private void otherLogin(final String name) {
        if (!LogicUtils.hasInternet()) {
            UIUtils.showToastShort(R.string.tip_no_internet);
            return;
        }
        // Location is required because both the login and register requests send longitude and
        // latitude; otherRegister reads mapBean without checking it again.
        mapBean = AMapUtil.getInstance().getMapBean();
        if (mapBean == null) {
            UIUtils.showToastShort("定位失败，请先打开定位权限");
            return;
        }
        // The dialog is dismissed in the server callback, in the SharedUtils listener, or in
        // otherRegister's onFinish, depending on the path taken.
        showProgressDialog(R.string.loading);
        // 已缓存的第三方用户Id
        String dbId = "";
        if (mLoginStatus.equals("weibo")) {
            dbId = CacheUtils.getString(getAbsActvity(), "weibo", "");
        } else if (mLoginStatus.equals("qq")) {
            dbId = CacheUtils.getString(getAbsActvity(), "qq", "");
        } else if (mLoginStatus.equals("weixin")) {
            dbId = CacheUtils.getString(getAbsActvity(), "weixin", "");
        }
        // With no cached id the platform is authorized first; mLoginListener then caches the id
        // and calls this method again, which takes the else branch.
        if (StringUtils.isEmpty(dbId)) {
            SharedUtils.getInstace().login(name, mLoginListener);
        } else {
            Api.otherLogin(mapBean.getLongitude(), mapBean.getLatitude(), dbId, mLoginStatus, new ApiResponseHandler(this) {
                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    dimissDialog();
                    Logger.i("shared", "三方登录登录服务器" + apiResponse.getMessage());
                    if (apiResponse.getResult() == 0) {
                        loginSuccess(apiResponse);
                    } else if (mPlatform == null || !mPlatform.getName().equals(name)) {
                        // 缓存的Id服务器不认识: 先经三方授权取得账号资料再注册
                        SharedUtils.getInstace().login(name, mLoginListener);
                    } else {
                        otherRegister(mPlatform);
                    }
                }
            });
        }
    }

    /** 第三方注册 */
    private void otherRegister(final Platform platform) {
        showProgressDialog(R.string.loading);

        final PlatformDb db = platform.getDb();
        OpenAccountInfo info = new OpenAccountInfo();
        // Age and birthday are sent as -1 rather than read from the profile.
        info.setAge(-1);
        info.setBirthday(-1L);
        info.setCity(db.get("city"));
        // Only the gender "m" maps to 1; any other value, including null, maps to 0 without
        // throwing, because the literal is the receiver.
        info.setGender("m".equals(db.getUserGender()) ? 1 : 0);
        info.setPicture(db.getUserIcon());
        // The same icon URL fills all three picture sizes.
        info.setPictureBig(db.getUserIcon());
        info.setPictureSmall(db.getUserIcon());
        info.setProvince(db.get("province"));
        info.setUsername(db.getUserName());
        Api.otherRegister(JSON.toJSONString(info), mapBean.getLongitude(), mapBean.getLatitude(),
                db.getUserId(), mLoginStatus, new ApiResponseHandler(this) {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        Logger.i("shared", "三方登录注册" + apiResponse.getMessage());
                        if (apiResponse.getResult() == 0) {
                            // Caching the id under mLoginStatus makes the delayed otherLogin send
                            // it to the server instead of authorizing again.
                            CacheUtils.putString(getAbsActvity(), mLoginStatus, db.getUserId());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    otherLogin(platform.getName());
                                }
                            }, 1000);
                        } else {
                            UIUtils.showToastShort(apiResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismissing in onFinish closes the dialog on the success, rejected and
                        // failed outcomes alike.
                        dimissDialog();
                    }
                });
    }

    /**
     * 处理登陆
     */
    private void handleLogin() {
        // prepareForLogin returns true when the input cannot be used, and it has already shown the
        // reason.
        if (prepareForLogin()) {
            return;
        }

        // Trimming happens after validation, which checks the untrimmed length, so input made only
        // of spaces passes the check and is sent as an empty string.
        String phoneNo = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        showProgressDialog(R.string.progress_login);

        // The phone is kept for populateData to restore next time, while the password entry is
        // overwritten with an empty string.
        CacheUtils.putString(getAbsActvity(), "login_phone", phoneNo);
        CacheUtils.putString(getAbsActvity(), "login_pwd", ""); // 密码不保存到本地
        Api.login(phoneNo, pwd, "", "", mLoginHandler);
    }

    /**
     * 登陆前准备：输入内容正确与否的判断
     *
     * @return 表是否不符合输入要求；true,不符合；false，符合
     */
    private boolean prepareForLogin() {
        // The flag starts true and only the final else clears it; the first failing check (no
        // network, then empty phone, then empty password) reports its problem and stops the chain.
        boolean flag = true;

        if (!LogicUtils.hasInternet()) {
            UIUtils.showToastShort(R.string.tip_no_internet);
        } else if (etPhone.getText().toString().length() == 0) {
            etPhone.setError(UIUtils.getString(R.string.input_username));
            etPhone.requestFocus();
        } else if (etPwd.getText().toString().length() == 0) {
            etPwd.setError(UIUtils.getString(R.string.input_password));
            etPwd.requestFocus();
        } else {
            flag = false;
        }

        return flag;
    }


    private SharedUtils.OnLoginListener mLoginListener = new SharedUtils.OnLoginListener() {
        @Override
        public void onLogin(final Platform platform) {
            Logger.i("shared", "三方登录回调成功");
            // Recording the platform lets otherLogin tell that a fresh profile exists and register
            // with it if the server still rejects the id.
            mPlatform = platform;
            CacheUtils.putString(getAbsActvity(), mLoginStatus,platform.getDb().getUserId());
            // After one second the dialog closes and otherLogin runs again; this time it finds the
            // id cached under mLoginStatus.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dimissDialog();
                    otherLogin(platform.getName());
                }
            }, 1000);
        }

        @Override
        public void onCancel(Platform platform) {
            UIUtils.showToastShort("三方登录取消");
            dimissDialog();
        }

        @Override
        public void onError(Platform platform) {
            UIUtils.showToastShort("三方登录错误,请检查是否安装相应客户端。");
            dimissDialog();
        }
    };
    /** 登陆处理回调 */
    private final ApiResponseHandler mLoginHandler = new ApiResponseHandler(this) {
        @Override
        public void onSuccess(ApiResponse apiResponse) {

            // A result of 0 means success, and the message then carries the account JSON that
            // loginSuccess parses; any other result shows that message as a toast.
            if (apiResponse.getResult() == 0) {
                loginSuccess(apiResponse);
            } else {
                UIUtils.showToastShort(apiResponse.getMessage());
            }
        }

        @Override
        public void onFinish() {
            // Closes the progress dialog that handleLogin opened.
            dimissDialog();
        }
    };

    /**
     * 登录成功
     *
     * @param apiResponse
     */
    protected void loginSuccess(ApiResponse apiResponse) {
        // The server message is parsed as a UserAccountInfo JSON, kept in a static field of
        // MDKApplication and written to "user.object". The push alias is set to the user id as
        // text with no tags, and RongIM is then connected with the account token, MapActivity3 and
        // the open_system_msg flag.
        showProgressDialog("获取信息中");
        // 登录成功
        UserAccountInfo data = JSON.parseObject(apiResponse.getMessage(), UserAccountInfo.class);
        MDKApplication.userInfo = data;
        // 登陆信息保存到本地
        IOUtils.writeObject("user.object", data);

        // 设置别名
        JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(data.getId()), null,
                null);

        // 连接融云
        RongCloudUtils rongCloudUtils = MDKApplication.getInstance().getRongCloud();
        rongCloudUtils.connect(data.getToken(), getAbsActvity(), MapActivity3.class, isOpenSystemMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens a quit confirmation; confirming disconnects RongIM if an instance
        // exists and finishes every activity held by MDKAppManager.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            CommonDialog.createAlertDialog(getAbsActvity(), UIUtils.getString(R.string.confirm_quit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().disconnect();
                            }
                            MDKAppManager.getAppManager().finishAllActivity();
                        }
                    }).show();
        }
        // Returns false for every key, the back key included, so the event is reported as not
        // handled.
        return false;
    }
}
