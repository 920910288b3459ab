/*
 * Splash screen that, once location permission is granted, waits three seconds and then routes the
 * user. On the first launch it opens the guide; when a user is held in MDKApplication it sets the
 * push alias and connects through RongCloudUtils with MapActivity3 as the target; otherwise it
 * opens login. onResume also sets up screen scaling and push, creates the storage directories and
 * uploads any crash log. The routing runs from mHandler's delayed message, which populateData or
 * the permission callback posts and onDestroy removes.
 */
package com.dallevio.travelbank.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.RongCloudUtils;
import com.dallevio.travelbank.utils.SpacingSize;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.io.File;
import java.io.IOException;

/**
 * 首界面
 */
public class WelcomeActivity extends AbstractActivity {

    /**
     * CacheUtils key, read with a default of true, so a missing key counts as a first launch.
     */
    private String IS_FIRST = "is_first";
    /**
     * Request code matched in onRequestPermissionsResult to recognise the location request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 120;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The flag is cleared before jumping, so the guide appears on one launch only.
            if (CacheUtils.getBoolean(getAbsActvity(), IS_FIRST, true)) {
                CacheUtils.putBoolean(getAbsActvity(), IS_FIRST, false);
                ActivityUtils.jumpTo(getAbsActvity(), GuideActivity.class, true);
            } else {

                UserAccountInfo userInfo = MDKApplication.userInfo;
                // A null user means nobody is held in the application, so the login screen is
                // shown.
                if (userInfo != null) {
                    // The push alias is the user's id as a string; tags are passed as null.
                    JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(userInfo.getId()), null, null);

                    RongCloudUtils rongCloud = MDKApplication.getInstance().getRongCloud();
                    rongCloud.connect(userInfo.getToken(), getAbsActvity(), MapActivity3.class, false);

                } else {
                    ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true);
                }
            }
        }
    };

    @Override
    protected int getLayoutView() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpacingSize.initScreenAdapter(getAbsActvity());

        JPushInterface.init(UIUtils.getContext());
        JPushInterface.onResume(getAbsActvity());

        // A failed directory creation is only printed, and startup carries on.
        try {
            StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH);
            StorageUtils.createDir(StorageUtils.DEFAULT_TEMP_PATH);
            StorageUtils.createDir(StorageUtils.DEFAULT_VIDEO_PATH);
            StorageUtils.createDir(StorageUtils.DEFAULT_OBJECT_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //--判断是否有崩溃日志
        final File file = new File(StorageUtils.DEFAULT_PATH, "crash.log");
        // The file is deleted only on a successful upload, so a failed upload is retried on a
        // later resume.
        if (file.exists()) {
            Api.uploadFile(file, new ApiResponseHandler(this) {
                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    file.delete();
                }
            });
        }
    }

    @Override
    protected void populateData() {
        super.populateData();
        // Both branches start the three-second timer and location only once permission is held.
        if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            mHandler.sendEmptyMessageDelayed(0, 3000);
            AMapUtil.getInstance().start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // An empty grantResults, as when the request is interrupted, counts as a denial, and
            // the screen closes.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                //判断定位权限，若用户没有允许则关闭当前界面
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    AMapUtil.getInstance().start();
                } else {
                    finish();
                }
                break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getAbsActvity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null); // 3 秒内离开欢迎页时不再跳转
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return WelcomeActivity.class;
    }

}
