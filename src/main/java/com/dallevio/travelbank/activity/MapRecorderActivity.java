/*
 * Lets the user pick a place by panning a map: the point under the map's center when the camera
 * stops becomes the selection, and its address is fetched by an asynchronous reverse-geocode
 * query. initAMap centers the map on AMapUtil's located position, or on a constant when none is
 * known yet. Each camera stop calls selectPlace, which clears mAddress and sends a new query.
 * onRegeocodeSearched drops answers for an earlier point and fills mAddress. Confirm returns
 * Latitude, Longitude and Address as the activity result only once mAddress is set. The MapView's
 * lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 在地图上选择视频的位置: 地图中心点即所选位置,
 * 确认后返回 Latitude、Longitude 和 Address
 */
public class MapRecorderActivity extends AbstractActivity implements AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {
    private RelativeLayout rlHeadLayout;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibHome;
    private MapView mMapView;
    private TextView tvAddress;
    private Button btnConfirm;

    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * Written only by selectPlace; initAMap sets it before any camera or geocode callback can read
     * it.
     */
    private LatLng mTarget; // 所选位置
    /**
     * Null while the query for mTarget is pending or after it failed; confirm refuses to finish in
     * that state.
     */
    private String mAddress; // 所选位置的地址

    @Override
    protected AbstractActivity getAbsActvity() {
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return MapRecorderActivity.class;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_map_recorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        initAMap();
    }

    @Override
    protected void setupView() {
        super.setupView();
        rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        ibBack = (ImageButton) findViewById(R.id.head_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        ibHome = (ImageButton) findViewById(R.id.head_home);
        mMapView = (MapView) findViewById(R.id.map_recorder_mapView);
        tvAddress = (TextView) findViewById(R.id.map_recorder_address);
        btnConfirm = (Button) findViewById(R.id.map_recorder_confirm);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.map_recorder_title));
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
        btnConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // isEmpty treats null and whitespace-only as empty. Confirm therefore waits while
                // an answer is loading, and after a failed lookup until a later camera stop
                // succeeds.
                if (StringUtils.isEmpty(mAddress)) {
                    UIUtils.showToastShort("正在获取地址，请稍候");
                } else {
                    Intent data = new Intent();
                    // mTarget always matches mAddress here, because selectPlace clears mAddress
                    // whenever it replaces mTarget.
                    data.putExtra("Latitude", mTarget.latitude);
                    data.putExtra("Longitude", mTarget.longitude);
                    data.putExtra("Address", mAddress);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化地图, 以当前定位为中心
     */
    private void initAMap() {
        aMap = mMapView.getMap();
        // Registered before moveCamera so the camera stops that follow also reach
        // onCameraChangeFinish.
        aMap.setOnCameraChangeListener(this);
        AMapUtil.setMapUI(aMap);
        // The search object and its listener must exist before selectPlace runs, since selectPlace
        // sends its query through geocoderSearch.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        MapBean mapBean = AMapUtil.getInstance().getMapBean();
        // getMapBean stays null until AMapUtil's own reverse geocode has answered, so an early
        // open lands on the fallback point.
        LatLng center = mapBean == null ? Constants.BEIJING
                : new LatLng(mapBean.getLatitude(), mapBean.getLongitude());
        // Selecting before moving the camera means the first query is sent and mTarget is set even
        // if no camera event follows.
        selectPlace(center);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15f));
    }

    /**
     * 选中位置并获取其地址
     */
    private void selectPlace(LatLng latLng) {
        mTarget = latLng;
        // Clearing the old address stops confirm from pairing the previous point's address with
        // the new coordinates.
        mAddress = null;
        tvAddress.setText(R.string.loading);
        // 中心点、搜索半径、坐标系
        RegeocodeQuery query = new RegeocodeQuery(AMapUtil.convertToLatLonPoint(latLng), 200f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Only the finished move sends a query, so a long drag costs one lookup, not one per
        // frame; onCameraChange is left empty for that reason.
        selectPlace(cameraPosition.target);
    }

    /**
     * 返回中心点的地址信息
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The query point was built from mTarget, so an answer for the current selection has
        // exactly equal coordinates. For example, pan to A, then to B: A's late answer differs
        // from B and is dropped. A null result has no point, so it reaches the error branch.
        LatLonPoint point = result == null ? null : result.getRegeocodeQuery().getPoint();
        if (point != null && (point.getLatitude() != mTarget.latitude || point.getLongitude() != mTarget.longitude)) {
            return; // 较早位置的应答，地图已移到别处
        }
        // Success needs the success code, a non-null address object and a non-null formatted
        // address.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            mAddress = result.getRegeocodeAddress().getFormatAddress();
            tvAddress.setText(mAddress);
        } else {
            // mAddress stays null here, so confirm keeps refusing until the map is moved and a
            // lookup succeeds.
            tvAddress.setText("逆地理编码无结果，请移动地图重试");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
}
