/*
 * Shows a paged, pull-to-refresh list of one blogger's videos loaded from the server, and lets the
 * user open a video's details, play it, chat with the public account or share it. populateData
 * relies on getBundle having read the intent extras and on setupView having found the views. It
 * then registers with EventBus, builds the adapter and requests page 1. findVideoByUser is the
 * only loader, and pageIndex is the page cursor it shares with the two refresh callbacks. Edits
 * made elsewhere arrive as EventVideoMsg and change the adapter's data at once, but the list is
 * only redrawn on the next onStart, through isFlush.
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
import com.dallevio.travelbank.bean.EventVideoMsg;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.SharedDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.Date;
import java.util.List;

/**
 * 博主视频列表更多
 */
public class VideoListActivity2 extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mListView;
    private CommonAdapter<VideoBean> mAdapter;
    /**
     * Blogger ID sent to the server and to UserInformationActivity. When an intent is present,
     * getBundle overwrites the 379 start value, using -1 if the comment_id extra is missing.
     */
    private int mUserId = 379;// 博主ID
    private int mVideoId = 0;// 视频ID
    private int mPublicId;// 公众号Id
    private String mPublicName;// 公众号名字
    private UserAccountInfo user;
    /**
     * Next page to request. It starts at 1, goes up only after a page that returned items, and is
     * reset to 1 by pull-down.
     */
    private int pageIndex = 1;//当前页面
    /**
     * Set by onEvent after the adapter data changed; onStart then redraws the list once and clears
     * the flag.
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
            // Missing extras fall back to -1 for the user and public account IDs, to 0 for the
            // video ID and to null for the name.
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
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonSize(findViewById(R.id.head_layout), 0, 128);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // BOTH enables the pull-down and pull-up gestures, so both onPullDownToRefresh and
        // onPullUpToRefresh are called on this listener.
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
        //点击条目打开视频详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list's positions are one ahead of the adapter's, because its refresh header
                // takes position 0. For example, a tap on position 3 opens adapter item 2, and
                // that adapter index is what gets passed on.
                bundle.putSerializable("video", mAdapter.getItem(position - 1));
                // onEvent applies msg.getPosition() directly to the adapter, so any update that
                // comes back for this item must use this same adapter index.
                bundle.putInt("position", position - 1);
                ActivityUtils.jumpTo(getAbsActvity(), VideoDetailActivity2.class, false, bundle);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        // Registration is paired with the unregister in onDestroy; while registered, EventBus
        // delivers EventVideoMsg posts to onEvent.
        EventBus.getDefault().register(this);
        // findVideoByUser calls user.getId(), so userInfo must already be set before the first
        // load below.
        user = MDKApplication.userInfo;

        // The title comes from the public_name extra, passed through EncoderUtils.decodeUnicode.
        tvTitle.setText(EncoderUtils.decodeUnicode(mPublicName));


        initAdapter();
        //获取博主视频列表
        findVideoByUser(pageIndex, 10, true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The redraw runs only if an event changed the data since the last onStart, not on every
        // return to the screen.
        if (isFlush) {
            mAdapter.notifyDataSetChanged();
            isFlush = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels in-flight requests tied to this activity. Only onSuccess advances pageIndex, so
        // a cancelled page load is requested again on the next pull-up.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //事件的回调方法
    public void onEvent(EventVideoMsg msg) {
        // Replaces the adapter item at the event's position with the updated VideoBean without
        // notifying the list; the redraw is left to onStart through isFlush.
        Logger.e("推荐列表：数据更新");
        isFlush = true;
        mAdapter.updateData(msg.getPosition(), msg.getVideoBean());
    }

    private void initAdapter() {
        // The adapter starts with no data; rows only appear after findVideoByUser appends a page.
        mAdapter = new CommonAdapter<VideoBean>(this, null, R.layout.item_video_list) {
            @Override
            public void convert(ViewHolder helper, final VideoBean item, int position) {
                ImageView ivVideoBg = helper.getView(R.id.videoBg);
                TextView tvVideoDate = helper.getView(R.id.videoDate);
                ImageView ivVideoPlay = helper.getView(R.id.videoPlay);
                ImageView ivVideoChat = helper.getView(R.id.videoChat);
                ImageView ivVideoShare = helper.getView(R.id.videoShare);
                TextView tvVideoComment = helper.getView(R.id.videoComment);
                TextView tvVideoLike = helper.getView(R.id.videoLike);

                // Keeps the video area at a 16:9 ratio of the screen width. With integer math, a
                // width of 1080 gives 1080*9/16 = 607.
                helper.getView(R.id.videoLayout).getLayoutParams().height = MDKContext.deviceWidth * 9 / 16;

                ImageUtils.loadImage(ivVideoBg, item.getImageurl());
                // getAddDate is read as seconds and turned into milliseconds for Date. The long
                // literal keeps the product in long range, because 1,500,000,000 * 1000 would
                // overflow an int.
                tvVideoDate.setText(DateUtils.date2yyyyMMdd(new Date(item.getAddDate() * 1000L)));
                tvVideoComment.setText(String.valueOf(item.getCmmtCount()));
                tvVideoLike.setText(String.valueOf(item.getUpcount()));

                ivVideoPlay.setOnClickListener(new MyOnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(getAbsActvity(), VideoViewActivity.class);
                        // The item's videourl2 is the value handed to the player under the
                        // "videoName" key.
                        intent.putExtra("videoName", item.getVideourl2());
                        startActivity(intent);
                    }
                });

                ivVideoChat.setOnClickListener(new MyOnClickListener() {
                    @Override
                    public void onClick() {
                        // Opens a RongIM private chat with the public account ID as target and its
                        // name as title. These come from activity fields, so every row opens the
                        // same conversation.
                        RongIM.getInstance().startPrivateChat(getAbsActvity(), String.valueOf(mPublicId), mPublicName);
                    }
                });

                ivVideoShare.setOnClickListener(new MyOnClickListener() {
                    @Override
                    public void onClick() {
                        // The share dialog gets the item's location, label and image, plus a
                        // share-page address that ends in the item's ID.
                        SharedDialog mDialog = new SharedDialog(getAbsActvity(),
                                item.getVideoLocation(),
                                item.getLabel(),
                                item.getImageurl(),
                                "http://share.example/h5/share/video?videoId=" + item.getId());
                        mDialog.show();
                    }
                });
            }
        };

        mListView.setAdapter(mAdapter);
    }

    private void findVideoByUser(final int page, int pagesize, final boolean isClear) {
        // The progress dialog opened for each request is closed in onFinish.
        showProgressDialog(R.string.loading);
        // Arguments in order: the signed-in user's ID, the blogger ID, the video ID from the
        // intent, the page number and the page size.
        Api.findVideoByUser(user.getId(), mUserId,
                mVideoId,
                page,
                pagesize,
                new ApiResponseHandler(this) {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        // A result of 0 means success and the message holds a JSON array of
                        // videos; any other result shows the message text as a long toast.
                        if (apiResponse.getResult() == 0) {
                            List<VideoBean> mVideoList = JSONArray.parseArray(apiResponse.getMessage(), VideoBean.class);
                            if (mVideoList != null && mVideoList.size() > 0) {
                                // isClear is true for page-1 loads (the first load and pull-down)
                                // and false for pull-up, which adds the next page after the rows
                                // already shown.
                                mAdapter.append(mVideoList, isClear);
                                mAdapter.notifyDataSetChanged();
                                // Advances the cursor only after a non-empty page. An empty page
                                // leaves it in place, so the next pull-up asks for the same page
                                // again.
                                pageIndex++;
                            } else {
                                // An empty reply while still on page 1, for example a pull-down
                                // that finds nothing, clears any old rows instead of leaving them
                                // shown.
                                if(pageIndex==1) {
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
                        // Runs when the request ends: it stops the pull indicator started by the
                        // gesture and closes the dialog opened in findVideoByUser.
                        mListView.onRefreshComplete();
                        dimissDialog();
                    }
                });
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to 1 before loading makes the refresh fetch the first page, and isClear true
        // replaces what the list held.
        pageIndex = 1;
        findVideoByUser(pageIndex, 10, true);
    }

    // 上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex already points past the last page that loaded, for example 3 after pages 1 and
        // 2.
        findVideoByUser(pageIndex, 10, false);
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return VideoListActivity2.class;
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }
}
