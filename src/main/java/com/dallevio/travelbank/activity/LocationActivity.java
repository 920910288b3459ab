/*
 * Lets a chat user send their current position through the chat SDK's location-provider callback.
 * populateData takes the pending callback from the app's RongCloud helper and the last fix from
 * AMapUtil. It then shows the city and coordinates, or a failure text if there is no fix. Sending
 * hands a LocationMessage to the callback and clears the field. Leaving by any other path reaches
 * onDestroy with the field still set, and onDestroy reports failure instead. So the callback taken
 * here gets onSuccess or onFailure but not both.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * 聊天中发送位置: 显示当前定位, 通过融云的定位回调发出位置消息
 */
public class LocationActivity extends AbstractActivity {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private TextView tvAddress;
    private Button btnSend;

    private MapBean mapBean;
    /**
     * Setting this to null after onSuccess is what stops onDestroy from also reporting a failure.
     */
    private RongIM.LocationProvider.LocationCallback mCallback; // 未发送时为非空

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return LocationActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_location;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        tvAddress = (TextView) findViewById(R.id.location_address);
        btnSend = (Button) findViewById(R.id.location_send);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.location_title));
    }

    @Override
    protected void setListener() {
        super.setListener();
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
        btnSend.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                sendLocation();
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        mCallback = MDKApplication.getInstance().getRongCloud().getLastLocationCallback();
        mapBean = AMapUtil.getInstance().getMapBean();
        if (mapBean == null) {
            tvAddress.setText(R.string.location_failed);
        } else {
            // Example: a fix at latitude 30.2741, longitude 120.1551 shows the city on the first
            // line and "30.274100°N, 120.155100°E" on the second. Both values are always labelled
            // N and E, whatever their sign.
            tvAddress.setText(String.format("%s\n%.6f°N, %.6f°E", mapBean.getCity(),
                    mapBean.getLatitude(), mapBean.getLongitude()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 没有发送就离开
        if (mCallback != null) {
            // With no fix the send button only shows a toast and does not finish, so backing out
            // of that state also ends here with a failure.
            mCallback.onFailure("取消发送位置");
        }
    }

    /**
     * 把当前定位作为位置消息发出
     */
    private void sendLocation() {
        if (mapBean == null) {
            UIUtils.showToastShort("请先打开网络或者打开定位权限");
        } else {
            if (mCallback != null) {
                // The city string goes in as the message's place text, and the fourth argument is
                // passed as null.
                mCallback.onSuccess(LocationMessage.obtain(mapBean.getLatitude(), mapBean.getLongitude(),
                        mapBean.getCity(), null));
                mCallback = null;
            }
            // Finishes even if the callback was already used, so a second tap only closes the
            // screen.
            finish();
        }
    }
}
