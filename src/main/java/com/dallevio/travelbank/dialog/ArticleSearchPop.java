/*
 * Shows a drop-down search box over a list of recommended videos. The search button or the
 * keyboard's search action fetches the first page of up to SEARCH_PAGE_SIZE videos from
 * Api.getArticleVideoList, then filters them locally by keyword. Matching videos fill the list,
 * each row showing label and location. Tapping a row hands that video to the optional
 * OnClickArticleListener and closes the window. initView needs mRootView already inflated, which
 * the constructor does first; the adapter, input box and listener are then shared by the click
 * handlers and clickSearch.
 */
package com.dallevio.travelbank.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.ArticleVideoBean;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐视频搜索POP：接口没有搜索，取推荐视频列表后按标签、标题、位置、描述过滤
 */
public class ArticleSearchPop extends PopupWindow {

    /** 一次取回的推荐视频条数 */
    private static final int SEARCH_PAGE_SIZE = 100;

    private final View mRootView;
    private EditText etContent;
    private ListView lvListView;
    private CommonAdapter<ArticleVideoBean> mAdapter;
    private Activity activity;
    /**
     * Optional; every use checks it for null first.
     */
    private OnClickArticleListener mListener;

    public static ArticleSearchPop newInstance(Activity activity) {
        return new ArticleSearchPop(activity);
    }

    public ArticleSearchPop setOnClickArticleListener(OnClickArticleListener listener) {
        mListener = listener;
        return this;
    }

    public ArticleSearchPop(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflating with a null parent drops the root's layout params, so the window's width and
        // height are set explicitly below instead.
        mRootView = activity.getLayoutInflater().inflate(R.layout.dialog_article_search, null);
        initView();

        // 设置弹出窗体的View、宽高
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击，点击外部可关闭
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void initView() {
        etContent = (EditText) mRootView.findViewById(R.id.search_content);
        lvListView = (ListView) mRootView.findViewById(R.id.search_listView);
        final View tvSearch = mRootView.findViewById(R.id.search_search);
        tvSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                clickSearch();
            }
        });
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Routing the keyboard's search action through performClick keeps a single search
                // path. Returning true consumes the action; other actions return false and get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    tvSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        // Starts with no data, so the list stays empty until a search succeeds. Each row joins
        // label and video location with two spaces.
        mAdapter = new CommonAdapter<ArticleVideoBean>(activity, null, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder helper, ArticleVideoBean item, int position) {
                helper.setText(android.R.id.text1, StringUtils.formatNullString(item.getLabel()) + "  "
                        + StringUtils.formatNullString(item.getVideoLocation()));
            }
        };
        lvListView.setAdapter(mAdapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes whether or not a listener is set.
                if (mListener != null)
                    mListener.onClickArticle(mAdapter.getItem(position));
                dismiss();
            }
        });
    }

    /**
     * 搜索：取推荐视频列表，保留含关键字的视频
     */
    private void clickSearch() {
        // Whitespace-only input trims to empty and is rejected before any network call.
        final String keyWord = etContent.getText().toString().trim();
        if (StringUtils.isEmpty(keyWord)) {
            UIUtils.showToastShort("输入内容不能为空");
            return;
        }
        UIUtils.hideSoftInput(activity, etContent);
        Api.getArticleVideoList(1, SEARCH_PAGE_SIZE, new ApiResponseHandler(activity) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // A non-zero result code counts as failure and its message is shown as a toast. On
                // success, the same message field carries the JSON array of videos.
                if (apiResponse.getResult() != 0) {
                    UIUtils.showToastShort(apiResponse.getMessage());
                    return;
                }
                List<ArticleVideoBean> result = new ArrayList<ArticleVideoBean>();
                List<ArticleVideoBean> videoList = JSON.parseArray(apiResponse.getMessage(), ArticleVideoBean.class);
                if (videoList != null) {
                    for (ArticleVideoBean bean : videoList) {
                        // The four fields are joined without a separator and matched
                        // case-sensitively, so a keyword can also match across a field boundary:
                        // label "ab" followed by title "cd" matches "bc". Only videos within the
                        // first SEARCH_PAGE_SIZE returned can ever be found.
                        String text = StringUtils.formatNullString(bean.getLabel())
                                + StringUtils.formatNullString(bean.getVideoTitle())
                                + StringUtils.formatNullString(bean.getVideoLocation())
                                + StringUtils.formatNullString(bean.getDescriptions());
                        if (text.contains(keyWord))
                            result.add(bean);
                    }
                }
                // An empty result still goes through append after the toast.
                if (result.size() == 0)
                    UIUtils.showToastShort("搜索无结果");
                mAdapter.append(result, true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles: shows the window below parent with no offset, or dismisses it if it is already
     * showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public interface OnClickArticleListener {
        void onClickArticle(ArticleVideoBean videoBean);
    }
}
