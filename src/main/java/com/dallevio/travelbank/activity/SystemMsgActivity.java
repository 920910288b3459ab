/*
 * Lists the logged-in user's system messages. populateData either sends a guest to LoginActivity
 * with open_system_msg set to true, or builds the adapter and then starts the fetch. That order
 * matters because findSystemMsg attaches mMsgAdapter to the list and its callback appends to it. A
 * successful response fills the adapter or, when empty, swaps the list for the empty text. Tapping
 * a message of type 2 opens a private RongIM chat with its sender.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.SystemMsgBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.AlignTextView;

import io.rong.imkit.RongIM;

import java.util.List;

public class SystemMsgActivity extends AbstractActivity {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;

    private ListView mListView;
    private TextView mEmpty;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_system_msg;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        mListView = (ListView) findViewById(R.id.system_listview);
        mEmpty = (TextView) findViewById(R.id.system_empty);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.system_message));
    }

    @Override
    protected void populateData() {
        super.populateData();
        // A null global account is treated as not logged in.
        if (MDKApplication.userInfo == null) {
            UIUtils.showToastShort(R.string.login_not);
            Bundle bundle = new Bundle();
            bundle.putBoolean("open_system_msg", true);
            ActivityUtils.jumpTo(getAbsActvity(), LoginActivity.class, true, bundle);
        } else {
            initSystemMsgAdapter();
            findSystemMsg();
        }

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

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SystemMsgBean msgBean  = mMsgAdapter.getItem(position);
                // The null check guards the bean before its type is read. Only type 2 opens a
                // chat, with the numeric sender id turned into a string for RongIM.
                if (msgBean != null  && msgBean.getType() == 2) {
                    RongIM.getInstance().startPrivateChat(getAbsActvity(), String.valueOf(msgBean.getSendId()), "聊天");
                }

            }
        });



    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the shared HTTP client to cancel requests tied to this activity when it pauses.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }


    private void findSystemMsg() {
        showProgressDialog(R.string.loading);
        Api.findSystemMsg(MDKApplication.userInfo.getId(), -1, 0, 0, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // Result 0 means the message field holds a JSON array of SystemMsgBean. Any other
                // result shows that field as a toast.
                if (apiResponse.getResult() == 0) {
                    List<SystemMsgBean> mMsgDatas = JSONArray.parseArray(apiResponse.getMessage(), SystemMsgBean.class);
                    if (mMsgDatas == null || mMsgDatas.size() == 0) {
                        // INVISIBLE hides the list but keeps its space in the layout, while the
                        // empty text is shown in its place.
                        mListView.setVisibility(View.INVISIBLE);
                        mEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mMsgAdapter.append(mMsgDatas, true);
                        mMsgAdapter.notifyDataSetChanged();
                    }
                } else {
                    UIUtils.showToastShort(apiResponse.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dimissDialog();
            }
        });
        // The adapter is attached right after the request is sent, before any response arrives, so
        // the list stays empty until the callback appends data and notifies.
        mListView.setAdapter(mMsgAdapter);

    }


    private CommonAdapter<SystemMsgBean> mMsgAdapter;

    private void initSystemMsgAdapter() {
        // Starts with a null data list and fills each item_system_msg row in convert. Every row
        // shows the same fixed title text, the time and the message.
        mMsgAdapter = new CommonAdapter<SystemMsgBean>(this, null, R.layout.item_system_msg) {
            @Override
            public void convert(ViewHolder helper, SystemMsgBean item, int position) {
                TextView tvTitle = helper.getView(R.id.item_system_title);
                TextView tvTime = helper.getView(R.id.item_system_time);
                AlignTextView tvContent = helper.getView(R.id.item_system_content);
                tvTitle.setText("标题");
                // addtime is in seconds, and multiplying by 1000L does the arithmetic as a long.
                // Example: 3,000,000 s becomes 3,000,000,000 ms, which is beyond the int limit of
                // 2,147,483,647. Only hours and minutes are shown.
                tvTime.setText(DateUtils.date2String(item.getAddtime() * 1000L, "HH:mm"));
                tvContent.setText(item.getMsg());
            }
        };
    }



    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return SystemMsgActivity.class;
    }
}
