/*
 * Shows the conversation list screen with the shared header, where back closes the screen and home
 * jumps to MapActivity3. Between onResume and onPause the activity sits in
 * MDKApplication.mConversitionList, so code reading that list finds it only while it is in the
 * foreground.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 会话列表
 */

public class SubConversationListActivity extends AbstractActivity {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return SubConversationListActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_sub_conversation_list;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.conversation_list));
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Uses a plain listener with its own 800 ms guard, and each listener keeps its own
        // lastClick. Example: taps at 1000 ms and 1500 ms, the second is dropped (500 < 800),
        // while a tap at 1900 ms passes. lastClick starts at 0, so the first tap always passes.
        ibBack.setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 800) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
            }
        });
        // The same guard with a separate timestamp, so a back tap does not block a home tap.
        ibHome.setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 800) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MDKApplication.mConversitionList.add(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the add in onResume, so a paused instance is taken out of the shared list.
        MDKApplication.mConversitionList.remove(this);
    }
}
