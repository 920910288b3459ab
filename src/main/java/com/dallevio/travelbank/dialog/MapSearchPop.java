/*
 * Popup that runs an AMap POI keyword search, lists the hits with the keyword coloured, and hands
 * the chosen place's coordinates to a listener. The search icon or the keyboard's search key calls
 * clickSearch, which builds a query and sends it asynchronously. onPoiSearched accepts only the
 * reply to the latest query. It fills the adapter, swaps the icon for the list and animates the
 * list open. Picking a row notifies the listener, then resets the text, visibility and adapter.
 * newInstance keeps one cached popup per Context, and release lets go of it.
 */
package com.dallevio.travelbank.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.screen.ScreenAdapter;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.ScreenUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.util.List;

/**
 * 地图搜索POP
 */
public class MapSearchPop extends PopupWindow implements PoiSearch.OnPoiSearchListener {

    private final View mRootView;

    private EditText etContent;
    private ImageView ivSearch;
    private ListView lvListView;

    private CommonAdapter<PoiItem> mAdapter;

    private Context context;
    /**
     * Trimmed text of the last search. The adapter reads it for every row it draws, so rows drawn
     * after a new search use the new keyword.
     */
    private String keyWord;

    /**
     * Latest query sent. onPoiSearched compares replies against it.
     */
    private PoiSearch.Query query;

    /**
     * One shared popup, tied to the Context it was built with.
     */
    private static MapSearchPop mInstance;
    private OnClickPoiListener mListener;

    /**
     * Returns this so the setter can be chained after newInstance.
     */
    public MapSearchPop setOnClickPoiListener(OnClickPoiListener listener) {
        mListener = listener;
        return this;
    }

    public static MapSearchPop newInstance(Context context) {
        // The Context is compared by reference. A popup is reused, with whatever state it holds,
        // only when the same Context asks again.
        if (mInstance == null || mInstance.context != context) { // 每个界面用自己的弹窗
            mInstance = new MapSearchPop(context);
        }
        return mInstance;
    }

    public static void release(Context context) {
        // Clears the cache only when it belongs to this Context, so one screen cannot drop a popup
        // that another screen now holds.
        if (mInstance != null && mInstance.context == context) { // 界面销毁时不再持有它
            mInstance = null;
        }
    }

    public MapSearchPop(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.dialog_map_search, null);

        // Views must be found first, because initAdapter attaches the adapter to lvListView.
        initView();
        initAdapter();

        // Width comes from the stored device width, not from MATCH_PARENT.
        int w = MDKContext.deviceWidth;

        // 设置弹出窗体的View
        this.setContentView(mRootView);
        // 设置弹出窗体的宽
        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置点击外部可关闭
        this.setOutsideTouchable(true);
        this.update();
        // Fully transparent background drawable.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //动画
        this.setAnimationStyle(R.style.AnimBottom);
    }

    private void initView() {
        etContent = (EditText) mRootView.findViewById(R.id.search_content);
        ivSearch = (ImageView) mRootView.findViewById(R.id.search_search);
        lvListView = (ListView) mRootView.findViewById(R.id.search_listView);

        ivSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                clickSearch();
            }
        });

        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search key goes through the icon's click, so both paths reach
                    // clickSearch. Returning true consumes the action.
                    ivSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only clearing the text changes the view: the icon comes back and the list hides.
                // The adapter data is left as it is.
                if (StringUtils.isEmpty(editable.toString())) {
                    ivSearch.setVisibility(View.VISIBLE);
                    lvListView.setVisibility(View.GONE);
                }
            }
        });

        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null)
                    mListener.onClickPoi(mAdapter.getItem(position).getLatLonPoint());
                dismiss();
                // Resets the reused popup to its empty state so it opens fresh the next time.
                etContent.setText("");
                ivSearch.setVisibility(View.VISIBLE);
                lvListView.setVisibility(View.GONE);
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initAdapter() {
        // Starts with no data. Rows arrive only through onPoiSearched.
        mAdapter = new CommonAdapter<PoiItem>(context, null, R.layout.item_map_search) {
            @Override
            public void convert(ViewHolder helper, PoiItem item, int position) {
                final TextView tvTitle = helper.getView(R.id.item_title);
                String title = item.getTitle();

                // Colours only the first match. For example, keyWord "park" in "North park" gives
                // start 6, so characters 6 to 9 are coloured (end 10 is exclusive). A title
                // without the keyword is shown plain.
                int start = title.indexOf(keyWord);
                if (start >= 0) {
                    SpannableStringBuilder style = new SpannableStringBuilder(title);
                    style.setSpan(new ForegroundColorSpan(
                            Color.parseColor("#3888FF")),
                            start,
                            start + keyWord.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvTitle.setText(style);
                } else {
                    tvTitle.setText(title);
                }

                // The snippet fills the second text line.
                helper.setText(R.id.item_address, item.getSnippet());
            }
        };
        lvListView.setAdapter(mAdapter);
    }

    private void clickSearch() {
        // Trimmed, so that surrounding spaces reach neither the query nor the highlighting.
        keyWord = etContent.getText().toString().trim();

        if (StringUtils.isEmpty(keyWord)) {
            UIUtils.showToastShort("输入内容不能为空");
        } else {
            // The keyboard is hidden before the search is sent.
            UIUtils.hideSoftInput(context, etContent);
            int currentPage = 0;

            // The city comes from the cached value under "square_name", with a default string when
            // none is stored.
            String keyCity = CacheUtils.getString(context, "square_name", "选广场");

            // The category argument is empty.
            query = new PoiSearch.Query(keyWord, "", keyCity);
            // Asks only for page 0, with at most 10 results. No later page is requested.
            query.setPageSize(10);
            query.setPageNum(currentPage);

            PoiSearch poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
            // The result arrives in onPoiSearched. A newer search replaces query, so a slower
            // earlier reply is ignored there.
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Toggles: shows the popup below parent with no offset, or dismisses it if it is already
     * showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Grows the list from 0 to its target height over 500 ms. The target is the device height
     * minus 100dp minus the scaled 80. For example, 1920 − 300 (100dp at 3x) − 120 gives 1500px.
     */
    private void changeListViewHeight() {
        final ViewGroup.LayoutParams layoutParams = lvListView.getLayoutParams();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                MDKContext.deviceHeight - ScreenUtils.dpToPxInt(context, 100) - ScreenAdapter.getIntance().computeWidth(80));
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Every frame writes into the same params object and sets it again, so the list
                // lays out anew.
                layoutParams.height = (int) valueAnimator.getAnimatedValue();
                lvListView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A code other than success shows a toast with that raw code.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply to an older query is dropped with no toast.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0) {
                        // The list is shown only when there are hits. Each successful search
                        // restarts the height animation from 0.
                        lvListView.setVisibility(View.VISIBLE);
                        ivSearch.setVisibility(View.GONE);
                        mAdapter.append(poiItems, true);
                        mAdapter.notifyDataSetChanged();
                        changeListViewHeight();
                    } else {
                        UIUtils.showToastShort("搜索无结果");
                    }
                }
            } else {
                UIUtils.showToastShort("搜索无结果");
            }
        } else {
            UIUtils.showToastShort("搜索错误代码：" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Can only run after construction, once etContent exists. Returns this for chaining.
     */
    public MapSearchPop setHint(String hint) {
        etContent.setHint(hint);
        return this;
    }

    public interface OnClickPoiListener {
        void onClickPoi(LatLonPoint latLonPoint);
    }
}
