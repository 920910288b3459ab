/*
 * Shows a paged, pull-to-refresh list of hot videos loaded through Api.findVideoByHot; tapping a
 * row opens ArticleDetailActivity with that ArticleVideoBean. getBundle reads the intent extras
 * and setupView finds the views. populateData then registers with EventBus, builds the adapter and
 * requests page 1. findVideoByUser is the only loader, sharing the pageIndex cursor with the
 * pull-down and pull-up callbacks. EventArticleMsg events change adapter items in place, and the
 * redraw waits for onStart through the isFlush flag.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.ArticleVideoBean;
import com.dallevio.travelbank.bean.EventArticleMsg;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 热点视频列表更多
 */
public class VideoListActivity3 extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mListView;
    private CommonAdapter<ArticleVideoBean> mAdapter;
    /**
     * Overwritten by getBundle when an intent exists (-1 if the extra is missing); it is only
     * passed to UserInformationActivity from the header icon.
     */
    private int mUserId = 379;// 博主ID
    /**
     * Sent to findVideoByHot as the video ID, 0 when the video_id extra is absent.
     */
    private int mVideoId = 0;// 视频ID
    private int mPublicId;// 公众号Id
    private String mPublicName;// 公众号名字
    private UserAccountInfo user;
    /**
     * Next page to request: it starts at 1, goes up only after a non-empty page and is reset by
     * pull-down.
     */
    private int pageIndex = 1;//当前页面
    /**
     * Marks that onEvent changed the adapter data, so onStart must redraw the list once.
     */
    private boolean isFlush;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_video_list2;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getIntExtra("comment_id", -1);
            mVideoId = intent.getIntExtra("video_id", 0);
            mPublicId = intent.getIntExtra("public_id", -1);
            mPublicName = intent.getStringExtra("public_name");
        }
    }

    //顶部控件
    private ImageView ivBack, ivUser;
    private TextView tvTitle;

    @Override
    protected void setupView() {
        super.setupView();
        ivBack = (ImageView) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.head_title);
        ivUser = (ImageView) findViewById(R.id.head_user);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // BOTH turns on the pull-down and pull-up gestures, which call onPullDownToRefresh and
        // onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);

        //返回键
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        //博主信息
        ivUser.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putInt("comment_id", mUserId);
                ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class, false, bundle);
            }
        });
        //点击条目打开文章详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refresh header takes list position 0, so the tapped position minus one is
                // the adapter index. A tap on position 1 opens item 0.
                ArticleVideoBean bean = mAdapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoBean", bean);
                // The same adapter index is what onEvent later passes to updateData, so any update
                // sent back must keep it.
                bundle.putInt("position", position - 1);
                ActivityUtils.jumpTo(getAbsActvity(), ArticleDetailActivity.class, false, bundle);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        // Paired with the unregister in onDestroy; while registered, EventBus delivers
        // EventArticleMsg posts to onEvent.
        EventBus.getDefault().register(this);
        // user is not read by this loader, but it is assigned before the first request all the
        // same.
        user = MDKApplication.userInfo;

        initAdapter();
        //获取热点视频列表
        findVideoByUser(pageIndex, 10, true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws only when an event arrived since the last onStart.
        if (isFlush) {
            mAdapter.notifyDataSetChanged();
            isFlush = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels requests tied to this activity. Since pageIndex moves only in onSuccess, a
        // cancelled load is requested again by the next pull-up.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //事件的回调方法
    public void onEvent(EventArticleMsg msg) {
        // Swaps the item at the event's position for its updated bean without notifying the list;
        // onStart does the redraw when isFlush is set.
        Logger.e("推荐列表：数据更新");
        isFlush = true;
        mAdapter.updateData(msg.getPosition(), msg.getVideoBean());
    }

    private void initAdapter() {
        // The adapter starts empty; each row shows the picture, the video length and the comment
        // count.
        mAdapter = new CommonAdapter<ArticleVideoBean>(this, null, R.layout.item_article2) {
            @Override
            public void convert(ViewHolder helper, ArticleVideoBean item, int position) {
                ImageView ivPic = helper.getView(R.id.item_article_pic);
                TextView tvVideoLength = helper.getView(R.id.item_article_videoLength);
                TextView tvCommentCount = helper.getView(R.id.item_article_comment);
                // The picture's height is 9/16 of the screen width, which gives a 16:9 box. A
                // width of 720 gives 405.
                ivPic.getLayoutParams().height = MDKContext.deviceWidth * 9 / 16;

                // getVideoLength is set as text directly, so it must be a String and not a
                // resource ID.
                ImageUtils.loadImage(ivPic, item.getImageurl());
                tvVideoLength.setText(item.getVideoLength());
                tvCommentCount.setText(String.valueOf(item.getCommentcount()));
            }
        };

        mListView.setAdapter(mAdapter);
    }

    private void findVideoByUser(final int page, int pagesize, final boolean isClear) {
        showProgressDialog(R.string.loading);
        // Despite this method's name, the hot list is requested with only the video ID, the page
        // and the page size; no user ID is sent.
        Api.findVideoByHot(mVideoId,
                page,
                pagesize,
                new ApiResponseHandler(this) {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        // A result of 0 means the message is a JSON array of ArticleVideoBean; any
                        // other result shows the message as a long toast.
                        if (apiResponse.getResult() == 0) {
                            List<ArticleVideoBean> mVideoList = JSONArray.parseArray(apiResponse.getMessage(), ArticleVideoBean.class);
                            if (mVideoList != null && mVideoList.size() > 0) {
                                // isClear is true for page-1 loads and false for pull-up, which
                                // adds the page after the current rows.
                                mAdapter.append(mVideoList, isClear);
                                mAdapter.notifyDataSetChanged();
                                // Advancing only on a non-empty page means an empty reply leaves
                                // the cursor on the same page to retry.
                                pageIndex++;
                            } else {
                                // The check is on pageIndex, not the page argument. It still means
                                // a first-page load, because pageIndex stays at 1 until some page
                                // returns items.
                                if (pageIndex == 1) {
                                    mAdapter.clearData();
                                    mAdapter.notifyDataSetChanged();
                                }
                                UIUtils.showToastShort(R.string.no_more);
                            }
                        } else {
                            UIUtils.showToastLong(apiResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the pull indicator and the loading dialog opened at the start of
                        // findVideoByUser.
                        mListView.onRefreshComplete();
                        dimissDialog();
                    }
                });
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Back to page 1, and isClear true replaces the current rows.
        pageIndex = 1;
        findVideoByUser(pageIndex, 10, true);
    }

    // 上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests pageIndex, which already points one past the last page that loaded.
        findVideoByUser(pageIndex, 10, false);
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return VideoListActivity3.class;
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }
}
