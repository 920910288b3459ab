/*
 * Shows a paged list of article videos fetched from the server. Pull-down reloads from page one
 * and pull-up fetches the next page of ten. setupView, formatViews, setListener and populateData
 * fill the fields in turn, and populateData registers with EventBus, builds the adapter and
 * requests page one. Every request goes through getArticle, which parses the reply into
 * ArticleVideoBean items and either replaces or extends the adapter's data. Taps open
 * ArticleDetailActivity with the chosen bean, and EventArticleMsg events patch single items, with
 * the redraw deferred to onStart.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.ArticleSearchPop;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ArticleListActivity2 extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{
    private RelativeLayout ivBottomLayout;
    private ImageView ivButton,ivDot;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSearch;
    private PullToRefreshListView mListView;
    private CommonAdapter<ArticleVideoBean> mAdapter;
    private List<ArticleVideoBean> mVideoList;
    /**
     * Next page to request; starts at 1, is reset to 1 on each reload and only rises after a page
     * that returned items.
     */
    private int pageIndex = 1;
    /**
     * True until the first request, so the progress dialog is shown only for the initial load and
     * not for later pulls.
     */
    private boolean isFirst = true;
    /**
     * Set by onEvent when an item changed, so onStart redraws the list once on return and then
     * clears it.
     */
    private boolean isFlush;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_article2;
    }

    @Override
    protected void setupView() {
        super.setupView();
        ivBack = (ImageView) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.head_title);
        ivSearch = (ImageView) findViewById(R.id.head_search);
        mListView = (PullToRefreshListView) findViewById(R.id.article_listview);
        ivBottomLayout = (RelativeLayout) findViewById(R.id.articlelist_bottom_layout);
        ivButton = (ImageView) findViewById(R.id.articlelist_button);
        ivDot = (ImageView) findViewById(R.id.articlelist_dot);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonSize(this.findViewById(R.id.head_layout),0,128);
        LayoutUtil.formatCommonMargin(mListView,0,0,0,100);
        LayoutUtil.formatCommonSize(ivBottomLayout,720,205);
        LayoutUtil.formatCommonMargin(findViewById(R.id.articlelist_bottom_bg),0,75,0,0);
        LayoutUtil.formatCommonMargin(ivButton,0,0,0,24);
        LayoutUtil.formatCommonMargin(ivDot,110,54,0,0);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh through this listener.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.getRefreshableView().setFooterDividersEnabled(false);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        ivSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // A result chosen from the search popup opens the detail screen with only the bean
                // and no position, unlike a tap on the list.
                ArticleSearchPop.newInstance(getAbsActvity())
                      .setOnClickArticleListener(new ArticleSearchPop.OnClickArticleListener() {
                          @Override
                          public void onClickArticle(ArticleVideoBean videoBean) {
                              Bundle bundle = new Bundle();
                              bundle.putSerializable("videoBean",videoBean);
                              ActivityUtils.jumpTo(getAbsActvity(),ArticleDetailActivity.class,false,bundle);
                          }
                      })
                      .showPopupWindow(tvTitle);
            }
        });
        ivDot.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(),MapActivity3.class,true);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable list counts one leading row before the adapter's items, so
                // position 1 is adapter item 0; the same shifted index is passed on as "position".
                ArticleVideoBean videoBean = mAdapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoBean", videoBean);
                bundle.putInt("position",position - 1);
                ActivityUtils.jumpTo(getAbsActvity(), ArticleDetailActivity.class, false, bundle);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        // Registered before loading so EventArticleMsg posts reach onEvent; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        initArticleListAdapter();
        findFirstArticleList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFlush){
            mAdapter.notifyDataSetChanged();
            isFlush = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels this activity's pending HTTP requests when it leaves the foreground.
        ApiHttpClient.getHttpClient().cancelRequests(getAbsActvity(),true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus with an updated bean. Position -1 means the index is unknown, so every
     * adapter item with the same id is replaced; otherwise the item at that index is replaced. The
     * list is only marked for redraw here, and onStart notifies the adapter.
     */
    public void onEvent(EventArticleMsg msg){
        Logger.e("推荐列表：数据更新");
        isFlush = true;
        if (msg.getPosition() == -1){
            List<ArticleVideoBean> videoBeanList = mAdapter.getAll();
            int size = videoBeanList.size();
            for (int i = 0;i < size;i++) {
                ArticleVideoBean videoBean = videoBeanList.get(i);
                if (videoBean.getId() == msg.getVideoBean().getId()) {
                    mAdapter.updateData(i, msg.getVideoBean());
                }
            }
        }else {
            mAdapter.updateData(msg.getPosition(), msg.getVideoBean());
        }
    }

    private void findFirstArticleList(){
        pageIndex = 1;
        getArticle(pageIndex, true);
    }

    /**
     * Requests one page of ten items. The parameter shadows the field, so the success branch
     * advances the field through ArticleListActivity2.this; isClear true replaces the adapter's
     * data, false appends to it.
     */
    private void getArticle(final int pageIndex, final boolean isClear){
        if (isFirst){
            showProgressDialog(R.string.loading);
            isFirst = false;
        }
        Api.getArticleVideoList(pageIndex,10,new ApiResponseHandler(getAbsActvity()) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // A non-zero result is an error and its message is shown as a toast; on zero the
                // message holds the JSON array of items.
                if (apiResponse.getResult() != 0) {
                    UIUtils.showToastShort(apiResponse.getMessage());
                } else {
                    mVideoList = JSON.parseArray(apiResponse.getMessage(), ArticleVideoBean.class);
                    // An empty or missing page does not advance pageIndex; on a reload it also
                    // empties the list.
                    if (mVideoList == null || mVideoList.size() == 0) {
                        UIUtils.showToastShort(UIUtils.getString(R.string.no_more));
                        if (isClear) {
                            mAdapter.clearData();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Example: after page 1 returns items, pageIndex becomes 2, so the next
                        // pull-up asks for page 2.
                        ArticleListActivity2.this.pageIndex++;
                        mAdapter.append(mVideoList, isClear);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Stops the refresh indicator and closes the dialog opened for the first load once
                // the request ends.
                mListView.onRefreshComplete();
                dimissDialog();
            }
        });
    }

    private void initArticleListAdapter(){
        // Starts with null data; each row is filled by convert from its ArticleVideoBean.
        mAdapter = new CommonAdapter<ArticleVideoBean>(this,null,R.layout.item_article2) {
            @Override
            public void convert(ViewHolder helper, ArticleVideoBean item,int position) {
                ImageView ivPic = helper.getView(R.id.item_article_pic);
                TextView tvVideoLength = helper.getView(R.id.item_article_videoLength);
                TextView tvCommentCount = helper.getView(R.id.item_article_comment);
                // Sets the picture height to a 16:9 share of the device width; multiplying before
                // dividing keeps integer precision, e.g. a width of 720 gives 405.
                ivPic.getLayoutParams().height = MDKContext.deviceWidth * 9 / 16;
                ImageUtils.loadImage(ivPic, item.getImageurl());
                tvVideoLength.setText(item.getVideoLength());
                tvCommentCount.setText(String.valueOf(item.getCommentcount()));

            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from page one and replaces the current items.
        pageIndex = 1;
        getArticle(pageIndex,true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests the page after the last non-empty one and appends it.
        getArticle(pageIndex,false);
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ArticleListActivity2.class;
    }
}
