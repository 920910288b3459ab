/*
 * Shows a guide page whose single enter button either returns to the caller or moves on to login.
 * getBundle reads the is_from_main extra, and the click handler branches on it. When opened from
 * the main screen the button just finishes. Otherwise it jumps to LoginActivity.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;

/**
 * 引导界面: 首次启动后进入登录界面, 从主界面打开时返回原界面
 */
public class GuideActivity extends AbstractActivity {

    /** 是否从主界面打开 */
    private boolean isFromMain;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_guide;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
        // A launch without the extra defaults to false, so it is treated as a first start and
        // leads to login.
        isFromMain = getIntent().getBooleanExtra("is_from_main", false);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.guide_enter).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                if (isFromMain) {
                    finish();
                } else {
                    ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true);
                }
            }
        });
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return GuideActivity.class;
    }
}
