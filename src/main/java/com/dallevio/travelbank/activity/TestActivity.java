/*
 * Test screen with a CustomHead: tapping it shows a toast, and each onStart loads a head image
 * from a fixed remote address and resizes the head.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;

/**
 * 测试界面类
 */
public class TestActivity extends AbstractActivity {
    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return TestActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_test;
    }

    @Override
    protected void setupView() {
        super.setupView();
        mCustom = (CustomHead) findViewById(R.id.customHead);
    }

    private CustomHead mCustom;

    @Override
    protected void setListener() {
        super.setListener();
        // Uses the no-argument onClick of MyOnClickListener, as the other screens do.
        mCustom.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                UIUtils.showToastShort("点击事件");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the image loads again each time the screen comes back into
        // view. The head view is then set to 500 by 500 and the whole CustomHead gets margin 10
        // through LayoutUtil.
        String head = "http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/YOUR_OPENID/100";
        ImageUtils.loadImage(mCustom.getHeadImg(), head);
        LayoutUtil.formatCommonSize(mCustom.getHeadView(), 500, 500);

        LayoutUtil.formatCommonMargin(mCustom, 10);

    }
}
