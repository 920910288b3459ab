/*
 * Lets the user pick a city from a server-provided list, writes the choice to the cache and
 * closes. formatViews stacks four header rows above the city list: a blank spacer, the
 * located-city row, a hot-city heading and a grid of hot cities. populateData shows the current
 * location result, then findSquareList loads the cities. initAdapter then builds both the hot-city
 * grid and the lettered main list, plus alphaIndexer for the side letter bar. Every selection
 * path, from the grid, the located row or the main list, ends in saveData.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.city.CityModel;
import com.dallevio.travelbank.city.HotCityGridAdapter;
import com.dallevio.travelbank.city.MyLetterListView;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends AbstractActivity{

    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private ListView mCityList;
    /**
     * Starts empty, so a click on the located row matches nothing before the list loads; it is
     * replaced by the parsed server list.
     */
    private List<CityModel> mCityDatas = new ArrayList<>();
    private MyGridView localGridView;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private View city_locating_state,city_locate_failed;
    private TextView city_locate_state,overlay;
    private ProgressBar city_locating_progress;
    private ImageView city_locate_success_img;
    /**
     * Number of header views added in formatViews; letter jumps add it to an adapter index to get
     * the list row.
     */
    private final int HEADER_COUNT = 4;
    private MyLetterListView letterListView;
    private WindowManager windowManager;
    private View hotcityall;


    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return CityListActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_citylist;
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        mCityList = (ListView) findViewById(R.id.public_allcity_list);
        letterListView = (MyLetterListView) this.findViewById(R.id.cityLetterListView);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.list_city));
        // Spacer header added as not selectable, so it cannot be clicked.
        View cityhot_header_blank =
                UIUtils.inflate(R.layout.city_cityhot_header_padding_blank);
        mCityList.addHeaderView(cityhot_header_blank, null, false);
		/*
		 * =========定位位置头部=========
		 */

        cityhot_header_blank = UIUtils
                .inflate(R.layout.city_locate_layout);
        city_locating_state = cityhot_header_blank
                .findViewById(R.id.city_locating_state);
        city_locate_state = (TextView) cityhot_header_blank
                .findViewById(R.id.city_locate_state);
        city_locating_progress = (ProgressBar) cityhot_header_blank
                .findViewById(R.id.city_locating_progress);
        city_locate_success_img = (ImageView) cityhot_header_blank
                .findViewById(R.id.city_locate_success_img);
        city_locate_failed = cityhot_header_blank
                .findViewById(R.id.city_locate_failed);
        // Added with no data, so a click on this row reaches CityListOnItemClick with a null item
        // and is ignored; the row's own handler is set on city_locating_state.
        mCityList.addHeaderView(cityhot_header_blank);

		/* =========热门城市头部=========
		 */
        View hotheadview = UIUtils
                .inflate(R.layout.city_cityhot_header_padding);
        // Hot-city heading, added as not selectable like the spacer.
        mCityList.addHeaderView(hotheadview, null, false);

		/* =========真正热门城市列表=========
		 * 实际上就是一个GridView
		 */
        hotcityall = UIUtils.inflate(R.layout.city_cityhot_allcity);
        localGridView = (MyGridView) hotcityall
                .findViewById(R.id.public_hotcity_list);
        // The hot-city grid sits inside a header row of the list; its items are handled by
        // localGridView's own listener.
        mCityList.addHeaderView(hotcityall);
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
                ActivityUtils.jumpTo(getAbsActvity(),MapActivity3.class,true);
            }
        });
        // Grid positions map directly to the hot-city adapter, with no header offset.
        localGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel cityModel = (CityModel) parent.getAdapter().getItem(position);
                if (cityModel != null) {
                    saveData(cityModel);
                }
            }
        });
        city_locating_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the located city text against each loaded city by their first two
                // characters and saves the first match; with no match nothing happens and the
                // screen stays open.
                String cityStr = city_locate_state.getText().toString();
                for (CityModel city : mCityDatas) {
                    if (cityStr.substring(0, 2).equals(city.getName().substring(0, 2))) {
                        saveData(city);
                        break;
                    }
                }
            }
        });
        mCityList.setOnItemClickListener(new CityListOnItemClick());
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    @Override
    protected void populateData() {
        super.populateData();
        alphaIndexer = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置
        // The located row is filled before the request, so it shows while the city list loads.
        initLocation();
        findSquareList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels this activity's pending HTTP requests when it leaves the foreground.
        ApiHttpClient.getHttpClient().cancelRequests(getAbsActvity(),true);
    }

    /**
     * Stores the chosen city's name and id, marks that the choice came from this list rather than
     * from location, then closes the screen.
     */
    private void saveData(CityModel cityModel){
        CacheUtils.putString(getAbsActvity(), "square_name",cityModel.getName());
        CacheUtils.putInt(getAbsActvity(), "square_id", cityModel.getSquareId());
        CacheUtils.putBoolean(getAbsActvity(), "is_from_city", true);
        CacheUtils.putBoolean(getAbsActvity(), "is_from_location", false);
        finish();
    }
    private void findSquareList(){
        showProgressDialog(R.string.loading);
        Api.findSquareList(new ApiResponseHandler(getAbsActvity()) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // Result 0 means the message is a JSON array of CityModel; otherwise the message
                // is shown as an error toast. A null parse builds no adapters.
                if (apiResponse.getResult() == 0) {
                    mCityDatas = JSONArray.parseArray(apiResponse.getMessage(), CityModel.class);
                    if (mCityDatas != null){
                        initAdapter(mCityDatas);
                    }
                }else {
                    UIUtils.showToastShort(apiResponse.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened in findSquareList once the request ends.
                super.onFinish();
                dimissDialog();
            }
        });
    }

    private void initLocation(){
        // Null map data leaves the located row in its layout's initial state. A non-empty city is
        // shown with the success icon; an empty one hides the row and shows the failure view.
        MapBean mapBean = AMapUtil.getInstance().getMapBean();
        if (mapBean != null){
            if (!StringUtils.isEmpty(mapBean.getCity())){
                city_locate_failed.setVisibility(View.GONE);
                city_locate_state.setVisibility(View.VISIBLE);
                city_locating_progress.setVisibility(View.GONE);
                city_locate_success_img.setVisibility(View.VISIBLE);
                city_locate_state.setText(mapBean.getCity());
            }else {
                city_locating_state.setVisibility(View.GONE);
                city_locating_progress.setVisibility(View.GONE);
                city_locate_failed.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the letter index and the hot list in one pass, then sets both adapters. The parameter
     * shadows the field and is given the same list.
     */
    private void initAdapter(List<CityModel> mCityDatas){
        List<CityModel> mHotDatas = new ArrayList<>();
        // Cleared rather than kept when present, so indices from an earlier load do not linger.
        if (alphaIndexer == null) {
            alphaIndexer = new HashMap<>();
        } else {
            alphaIndexer.clear();
        }

        for (int i = 0; i < mCityDatas.size(); i++) {
            CityModel currentModel = mCityDatas.get(i);
            String previewStr;
            // The first city is compared against a single space, so its initial is recorded.
            if (i - 1 >= 0) {
                previewStr = mCityDatas.get(i - 1).getInital();
            } else {
                previewStr = " ";
            }
            String currentLetter = currentModel.getInital();
            // Records the index where each run of one initial starts, which expects the list to be
            // grouped by initial. Example: initials A, A, B give A at 0 and B at 2. If an initial
            // reappears after another, the later run's index replaces the earlier one.
            if (!previewStr.equals(currentLetter)) {
                alphaIndexer.put(currentLetter, i);
            }
            // Only cities with isHot equal to 1 go to the grid; they also stay in the main list.
            if (currentModel.getIsHot() == 1) {
                mHotDatas.add(currentModel);
            }
        }
        HotCityGridAdapter mHotAdapter = new HotCityGridAdapter(this, mHotDatas);
        localGridView.setAdapter(mHotAdapter);
        ListAdapter mCityAdapter = new ListAdapter(getAbsActvity(), mCityDatas);
        mCityList.setAdapter(mCityAdapter);
    }

    /**
     * Plain adapter for the main list; positions here are indices into the city list, without the
     * header rows.
     */
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CityModel> list;

        public ListAdapter(Context context, List<CityModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the row view and its holder when one is passed back, which is why both
            // visibility branches below set the letter label.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.city_cityhot_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView
                        .findViewById(R.id.public_cityhot_item_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            String currentStr = list.get(position).getInital();
            String previewStr;
            if (position - 1 >= 0) {
                previewStr = list.get(position - 1).getInital();
            } else {
                previewStr = " ";
            }
            // Shows the letter label only on the first city of each initial, the same rule
            // initAdapter uses for alphaIndexer.
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }
    }

    /**
     * The list's adapter is wrapped together with the header rows, so pos includes them. Header
     * rows yield a null item, which the check skips.
     */
    class CityListOnItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                long arg3) {
            CityModel cityModel = (CityModel) mCityList.getAdapter().getItem(pos);
            if (cityModel != null) {
                saveData(cityModel);
            }
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{

        @Override
        public void onTouchingLetterChanged(final String s) {
            UIUtils.showToastShort(s);
            if ((alphaIndexer.get(s)) != null) {
                int position = alphaIndexer.get(s);
                mCityList.setSelection(position + HEADER_COUNT);
            }
        }

        @Override
        public void onTouchingLetterEnd(String s) {

        }
    }

    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.city_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }
}
