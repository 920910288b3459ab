/*
 * Lists the current user's own uploaded videos, page by page, in a pull-to-refresh list.
 * populateData builds a CommonAdapter that fills each row with a thumbnail, label and upload date,
 * then loads the first page. findMyVideo requests ten videos at pageIndex and advances pageIndex
 * only when a non-empty page arrives. Pulling down resets to page 1 and replaces the rows; pulling
 * up appends the next page. onFinish ends the refresh indicator and dismisses the dialog after
 * each request, and onPause cancels any outstanding requests.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 我的发布: 当前用户发布的视频
 */
public class MyPubActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private PullToRefreshListView mListView;

    private CommonAdapter<VideoBean> mAdapter;
    /**
     * Holds the next page to request, starting at 1. It moves forward only after a page that
     * contains rows, so an empty or failed response leaves it unchanged and the next pull-up asks
     * for the same page again.
     */
    private int pageIndex = 1; // 当前页

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return MyPubActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_mypub;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        mListView = (PullToRefreshListView) findViewById(R.id.mypub_listview);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.mypub));
        LayoutUtil.formatListView(mListView);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnRefreshListener(this);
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
    }

    @Override
    protected void populateData() {
        super.populateData();
        // The adapter starts with a null list, which CommonAdapter treats as empty; findMyVideo
        // fills it.
        mAdapter = new CommonAdapter<VideoBean>(this, null, R.layout.item_mypub) {
            @Override
            public void convert(ViewHolder helper, VideoBean item, int position) {
                ImageView ivImage = helper.getView(R.id.item_mypub_image);
                ImageUtils.loadImage(ivImage, item.getImageurl());
                helper.setText(R.id.item_mypub_label, item.getLabel());
                // addDate is in seconds. Multiplying by 1000L turns it into milliseconds using
                // long arithmetic, so a value such as 1500000000 becomes 1500000000000 without int
                // overflow.
                helper.setText(R.id.item_mypub_date, DateUtils.date2String(item.getAddDate() * 1000L, "yyyy.MM.dd"));
            }
        };
        mListView.setAdapter(mAdapter);
        findMyVideo(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    /**
     * 获取当前用户发布的视频
     *
     * @param isClear 是否清空已有数据
     */
    private void findMyVideo(final boolean isClear) {
        showProgressDialog(R.string.loading);
        int userId = MDKApplication.userInfo.getId();
        // The current user is passed as both viewer and owner, with videoId 0 and ten rows per
        // page. Example: after two full loads pageIndex is 3, so the next pull-up asks for page 3.
        Api.findVideoByUser(userId, userId, 0, pageIndex, 10, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getResult() == 0) {
                    // On result 0 the message field carries a JSON array of VideoBean. The parse
                    // can yield null or an empty list, and both cases fall to the else branch.
                    List<VideoBean> mVideoList = JSONArray.parseArray(apiResponse.getMessage(), VideoBean.class);
                    if (mVideoList != null && mVideoList.size() > 0) {
                        mAdapter.append(mVideoList, isClear);
                        pageIndex++;
                    } else {
                        // An empty first page clears the rows left from before the refresh. An
                        // empty later page keeps what is already shown and only reports that there
                        // is no more.
                        if (isClear) {
                            mAdapter.clearData();
                        }
                        UIUtils.showToastShort(R.string.no_more);
                    }
                } else {
                    UIUtils.showToastShort(apiResponse.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and after failure, so the pull-to-refresh view always leaves
                // its refreshing state.
                mListView.onRefreshComplete();
                dimissDialog();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting before the load makes the refresh start again from the first page.
        pageIndex = 1;
        findMyVideo(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex already points one past the last page that returned rows.
        findMyVideo(false);
    }
}
