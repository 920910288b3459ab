/*
 * Shows a map of videos near a location or inside a chosen square, with a slide-out menu, a
 * place-search popup and shortcuts to recording, article and square screens. Activity lifecycle
 * calls are forwarded to the MapView. onMapLoaded centers the map and calls findPersonByMap, whose
 * shared findVideoHandler parses the reply and hands it to addVideoOverlay, which places markers
 * and moves the camera. onCameraChangeFinish then refetches after large moves and reverse-geocodes
 * the center into tvSquare. The cached flags "is_from_video" and "is_from_city" tie onStart, the
 * handler and the camera callback together, while a background thread clears cache folders and
 * then requests recording authorization.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.MapBean;
import com.dallevio.travelbank.bean.VideoMapBean;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.dialog.CommonDialog;
import com.dallevio.travelbank.dialog.MapSearchPop;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.screen.MDKAppManager;
import com.dallevio.travelbank.utils.AMapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.FileUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.ResideMenuUtils;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.ResideLayout;

import io.rong.imkit.RongIM;

import java.util.List;

/*地图展示2，包括侧滑Banner*/
public class MapActivity3 extends Activity implements AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    /*筛选地图上的视频*/
    private int mShowVideoId; // 视频ID，默认为0

    // ----------------------------滑动菜单相关----------------------------
    private ResideLayout resideLayout;
    /**
     * Menu container inside resideLayout; onStart passes it to ResideMenuUtils.refreshData so the
     * menu is rebuilt each time the screen becomes visible.
     */
    private LinearLayout linearLayout;

    private ImageButton ibSliding; // 侧滚按钮
    private TextView tvSquare; //滚动到选广场
    private ImageButton ibSearch; // 地图以外的搜索功能

    private ImageView ivRecorder;
    private ImageView ivDot;

    // ----------------------------地图相关----------------------------
    private LatLng mLastLng = null; //上一次的中心点
    private GeocodeSearch geocoderSearch;
    private AMap aMap;
    private MapView mMapView;
    /**
     * Overwritten for every marker added, so after addVideoOverlay it holds only the last one;
     * click handling uses the marker passed to each callback instead.
     */
    private Marker mMarker;
    /**
     * Read once from the AMapUtil singleton when the activity is constructed and never reread;
     * null means no location, which onStart treats as fatal and onMapLoaded answers with a fixed
     * fallback center.
     */
    private MapBean mapBean = AMapUtil.getInstance().getMapBean();

    /**
     * A single dialog created lazily by either showProgress overload and reused; hideProgress
     * dismisses it without discarding it.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only assigned here, so a fresh launch keeps 0 and addVideoOverlay centers the first
        // video; a non-zero id makes the next result center the matching video instead.
        mShowVideoId = intent.getIntExtra("video_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map3);

        // 将当前的Activity加入管理器中
        MDKAppManager.getAppManager().addActivity(MapActivity3.class, this);

        // 滑动菜单
        resideLayout = (ResideLayout) findViewById(R.id.reside_layout);
        // Looked up inside resideLayout rather than the whole window, so it must be a child of the
        // reside layout.
        linearLayout = (LinearLayout) resideLayout.findViewById(R.id.reside_menu_layout);

        // 侧滚按钮、广场选择和搜索
        ibSliding = (ImageButton) findViewById(R.id.article_sliding);
        tvSquare = (TextView) findViewById(R.id.article_square);
        ibSearch = (ImageButton) findViewById(R.id.article_search);

        // 地图
        mMapView = (MapView) findViewById(R.id.mapView);
        ivRecorder = (ImageView) findViewById(R.id.map_recorder);
        ivDot = (ImageView) findViewById(R.id.map_dot);

        // 调整布局大小
        View headerLayout = findViewById(R.id.article_header_layout);
        LayoutUtil.formatCommonSize(headerLayout, 0, 80);

        View bottomLayout = findViewById(R.id.map_bottom_layout);
        LayoutUtil.formatCommonSize(bottomLayout, 0, 130);

        LayoutUtil.formatCommonMargin(ivRecorder, 88, 0, 0, 40);
        LayoutUtil.formatCommonMargin(ivDot, 0, 0, 0, 110);

        // 点击滑动
        ibSliding.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                resideLayout.openPane();
            }

        });

        // 广场选择
        tvSquare.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                ActivityUtils.jumpTo(MapActivity3.this, CityListActivity.class, false);
            }
        });

        // 点击搜索，显示PopupWindow
        ibSearch.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                // The popup reports a LatLonPoint; its longitude is passed first to match
                // findPersonByMap's (lng, lat) order.
                MapSearchPop.newInstance(MapActivity3.this).setOnClickPoiListener(new MapSearchPop.OnClickPoiListener() {
                    @Override
                    public void onClickPoi(LatLonPoint poi) {
                        // 被点击的点为中心，查找视频
                        findPersonByMap(poi.getLongitude(), poi.getLatitude());
                    }
                }).showPopupWindow(tvSquare);

            }
        });

        // 点击拍照按钮，跳转到视频选择
        ivRecorder.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                ActivityUtils.jumpTo(MapActivity3.this, VideoChoiceActivity.class, false);
            }
        });

        // 点击跳转到文章列表
        ivDot.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                ActivityUtils.jumpTo(MapActivity3.this, ArticleListActivity2.class, false);
            }
        });

        // 滑动菜单工具类
        ResideMenuUtils.initMenu(this, resideLayout);

        // 地图相关
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        // Runs after mMapView.onCreate so getMap is called on an initialized view; it also
        // registers this activity as every map and geocoder listener.
        initAMap();

        // 开启线程删除缓存文件
        DelFileTask task = new DelFileTask();
        // Deletion and authorization run off the UI thread; getPermission is called from this
        // worker thread after the three directories are removed.
        new Thread(task).start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 设置广场名称
        tvSquare.setText(CacheUtils.getString(this, "square_name", "选广场"));

        // 更新侧滑菜单
        ResideMenuUtils.refreshData(linearLayout);

        // 检查定位信息
        if (mapBean == null) {
            // 没有定位或网络
            UIUtils.showToastShort("请先打开网络或者打开定位权限");
            // Without a stored location the screen closes right after the toast, so neither flag
            // below is consulted.
            finish();

        } else {

            // 经过拍摄后查找 查找附近视频和更换坐标中心，默认为false
            if (CacheUtils.getBoolean(this, "is_from_video", false)) {
                // Set elsewhere after recording and cleared immediately, so the nearby search runs
                // once per return; it uses the location captured when the activity was
                // constructed, not a fresh fix.
                findPersonByMap(mapBean.getLongitude(), mapBean.getLatitude());
                // 设置后将其改为false
                CacheUtils.putBoolean(this, "is_from_video", false);
            }

            // 经过广场选择后查找广场视频和更换坐标中心，默认为false
            if (CacheUtils.getBoolean(this, "is_from_city", false)) {
                // 更换中心由onCameraChangeFinish实现
                findPersonBySquare(CacheUtils.getInt(this, "square_id", 56));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();
        // 动画
        if (drawable == null) {
            // The cast requires ivDot's drawable to be an AnimationDrawable; it is fetched on the
            // first resume and reused afterwards.
            drawable = (AnimationDrawable) ivDot.getDrawable();
        }
        drawable.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mMapView.onPause();
        // Relies on onResume having assigned drawable, which happens on every resume before a
        // pause can occur.
        drawable.stop();
        ApiHttpClient.getHttpClient().cancelRequests(this, true); // 取消Activity引发的网络请求
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Releases the search popup tied to this activity so it does not outlive it.
        MapSearchPop.release(this);

        // 将当前的Activity从管理器中移除
        MDKAppManager.getAppManager().removeActivity(MapActivity3.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 获取视频拍摄权限
     */
    private void getPermission() {
        // Registers the listener before startAuth so the result callback is in place when
        // authorization completes or fails.
        AuthService mAuthService = AuthService.getInstance();
        mAuthService.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                Logger.e("QupaiAuth", "ErrorCode：" + errorCode + "，message：" + message);
            }

            @Override
            public void onAuthComplte(int responseCode, String responseMessage) {
                Logger.e("QupaiAuth", "responseCode：" + responseCode + "，responseMessage：" + responseMessage);
                // The response message is stored as the access token in the static Constants
                // field; on error nothing is stored and only a log line is written.
                Constants.accessToken = responseMessage; // AccessToken
            }
        });
        mAuthService.startAuth(this, "YOUR_QUPAI_APP_KEY", "YOUR_QUPAI_APP_SECRET", Constants.space);
    }

    /**
     * 初始化高德地图
     */
    private void initAMap() {
        // The null check keeps listeners and the geocoder from being created twice if this is
        // called again.
        if (aMap == null) {
            aMap = mMapView.getMap();
            //地图加载完成调用
            aMap.setOnMapLoadedListener(this);
            //marker点击
            aMap.setOnMarkerClickListener(this);
            // 设置infoWindow点击事件监听
            aMap.setOnInfoWindowClickListener(this);
            // 设置自定义InfoWindow样式
            aMap.setInfoWindowAdapter(this);
            // 设置地图可视范围变化时的回调的接口方法
            aMap.setOnCameraChangeListener(this);
            // 对地图的UI进行设置
            AMapUtil.setMapUI(aMap);
            // 地址解析
            geocoderSearch = new GeocodeSearch(this);
            // Reverse-geocode results started by getAddress arrive in onRegeocodeSearched.
            geocoderSearch.setOnGeocodeSearchListener(this);

        }
    }

    /*在地图加载完成调用*/
    @Override
    public void onMapLoaded() {
        // LatLonPoint takes latitude first, while findPersonByMap takes longitude first, so the
        // argument order differs between the two calls below.
        if (mapBean != null) {
            // 得到经纬度
            LatLonPoint point = new LatLonPoint(
                    mapBean.getLatitude(), mapBean.getLongitude());
            // 以当前经纬度为中心
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(point), 15f));

            // 查找附近用户
            findPersonByMap(point.getLongitude(), point.getLatitude());
        } else {
            // With no location the map falls back to the Constants.BEIJING center at zoom 15.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Constants.BEIJING, 15f));
            // Fixed fallback coordinates, passed as longitude then latitude.
            findPersonByMap(116.407525, 39.90403);
        }
    }

    /*根据经纬度获取附近视频，使用Handler进行回调*/
    /**
     * 根据经纬度查找用户视频
     */
    private void findPersonByMap(double lng, double lat) {
        showProgress("加载中");
        // Both searches share findVideoHandler, so whichever reply arrives replaces the markers;
        // the dialog shown here is hidden in the handler's onFinish.
        Api.findVideoByMap(lng, lat, findVideoHandler);
    }

    /**
     * 根据广场查找用户视频
     *
     * @param area_id 广场ID
     */
    private void findPersonBySquare(int area_id) {
        showProgress("加载中");
        // area_id comes from the cached "square_id" that onStart reads, with 56 as the default
        // there.
        Api.findVideoBySquare(area_id, findVideoHandler);
    }

    /**
     * 根据返回的JSONObject加载Overlay
     * 包括添加Marker，设置中心点等
     */
    private void addVideoOverlay(List<VideoMapBean> mVideoList) {
        // Each VideoMapBean becomes one marker carrying the bean; at most one marker is centered
        // and has its info window opened, chosen by mShowVideoId.
        for (int i = 0; i < mVideoList.size(); i++) {
            VideoMapBean videoBean = mVideoList.get(i);

            // 添加Marker，精品视频与普通视频使用不同图标
            String videoTitle = videoBean.getVideo_title();
            // A title like "1,12,30" contains a comma and starts with "1", so it gets the marker2
            // icon; "0,5,8" or a title without commas gets marker4.
            if (videoTitle.contains(",") && videoTitle.substring(0, 1).equals("1")) {
                mMarker = aMap.addMarker(new MarkerOptions()
                        .title("好好学习")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker2))
                        .setInfoWindowOffset(0, LayoutUtil.format(40))
                        .draggable(true));
            } else {
                mMarker = aMap.addMarker(new MarkerOptions()
                        .title("好好学习")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker4))
                        .setInfoWindowOffset(0, LayoutUtil.format(40))
                        .draggable(true));
            }
            // Attaches the bean so render and the play and chat buttons can read it back from the
            // marker.
            mMarker.setObject(videoBean);
            List<Double> loc = videoBean.getLocation();
            // The location list stores longitude at index 0 and latitude at index 1, while LatLng
            // takes latitude first.
            LatLng latLng = new LatLng(loc.get(1), loc.get(0));
            // 设置Marker新的位置
            mMarker.setPosition(latLng);
            // 第一个视频或者筛选出的视频，将其放到中间
            if ((mShowVideoId == 0 && i == 0) || mShowVideoId == videoBean.getVideo_id()) {
                // Moving the camera 0.005 degrees north at zoom 15 (the same gap onMarkerClick
                // uses at zoom 15) puts the marker below screen center, leaving room above for its
                // info window; this move also triggers onCameraChangeFinish.
                LatLng changeCenter = new LatLng(loc.get(1) + 0.005, loc.get(0));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(changeCenter, 15));
                // 显示出InfoWindow
                mMarker.showInfoWindow();
            }
        }
    }

    /*
    Marker点击，在中间向下一定距离放置InfoWindow
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        Logger.e("mark", marker.getId()); // 唯一的ID

        Logger.e("mark", "缩放级别：" + aMap.getCameraPosition().zoom);

        // The gap is a latitude offset that grows as the map zooms out, so the marker lands a
        // similar screen distance below center at any zoom.
        float zoom = aMap.getCameraPosition().zoom;
        float gap = 0.005f; // 纬度偏移，默认是缩放级别15的间隔
        // Bands are half-open, upper bound inclusive: zoom 16.0 falls in (15.5, 16.5] and gives
        // 0.0025, so a marker at latitude 30.0 centers the camera at 30.0025; zoom above 19.5 or
        // at most 6.5 keeps the 0.005 default.
        if (zoom > 18.5 && zoom <= 19.5) {
            gap = 0.0002f;
        } else if (zoom > 17.5 && zoom <= 18.5) {
            gap = 0.0006f;
        } else if (zoom > 16.5 && zoom <= 17.5) {
            gap = 0.0012f;
        } else if (zoom > 15.5 && zoom <= 16.5) {
            gap = 0.0025f;
        } else if (zoom > 14.5 && zoom <= 15.5) {
            gap = 0.005f;
        } else if (zoom > 13.5 && zoom <= 14.5) {
            gap = 0.0125f;
        } else if (zoom > 12.5 && zoom <= 13.5) {
            gap = 0.025f;
        } else if (zoom > 11.5 && zoom <= 12.5) {
            gap = 0.05f;
        } else if (zoom > 10.5 && zoom <= 11.5) {
            gap = 0.125f;
        } else if (zoom > 9.5 && zoom <= 10.5) {
            gap = 0.25f;
        } else if (zoom > 8.5 && zoom <= 9.5) {
            gap = 0.5f;
        } else if (zoom > 7.5 && zoom <= 8.5) {
            gap = 0.75f;
        } else if (zoom > 6.5 && zoom <= 7.5) {
            gap = 1.2f;
        }
        LatLng curLatLng = marker.getPosition();
        LatLng changeCenter = new LatLng(curLatLng.latitude + gap, curLatLng.longitude);
        // The current zoom is passed back unchanged so only the center moves.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(changeCenter, zoom));
        marker.showInfoWindow();
        // Returning true consumes the click, so the map's default marker handling does not run on
        // top of the manual centering above.
        return true;
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // 点击之后InfoWindow消失
        marker.hideInfoWindow();
    }

    /**
     * 监听自定义infowindow窗口的view创建
     */
    @Override
    public View getInfoWindow(Marker marker) {
        Logger.e("infowindow", marker.getId());

        // A new view is inflated and filled on every call, so the window always shows the data of
        // the marker passed in.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.map_info_window2, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 对Marker所关联的InfoWindow进行刷新
     */
    private void render(Marker marker, View view) {

        // Every marker comes from addVideoOverlay, which attached a VideoMapBean to it.
        final VideoMapBean bean = (VideoMapBean) marker.getObject();

        Button btnChat = (Button) view.findViewById(R.id.chat);
        Button btnPlay = (Button) view.findViewById(R.id.play);
        TextView tvTitle = (TextView) view.findViewById(R.id.titile);
        TextView tvLocation = (TextView) view.findViewById(R.id.location);
        TextView tvLike = (TextView) view.findViewById(R.id.like);
        TextView tvComment = (TextView) view.findViewById(R.id.comment);

        tvTitle.setText(bean.getVideo_label());
        List<Double> loc = bean.getLocation();
        // %.0f rounds to whole degrees: a location [116.4, 39.9] is shown as "40°N,116°E".
        tvLocation.setText(String.format("%.0f°N,%.0f°E", loc.get(1), loc.get(0)));

        // 根据视频title区分普通视频和热点视频：字符串中有逗号且第一位为1，视频类型是精品视频
        String videoTitle = bean.getVideo_title();
        // For a title such as "1,12,30", field 1 goes to the comment count and field 2 to the like
        // count; titles without a comma leave both views with their layout text.
        if (videoTitle.contains(",")) {
            String[] infos = videoTitle.split(",");
            tvComment.setText(infos[1]);
            tvLike.setText(infos[2]);
        }

        // 绑定事件
        btnPlay.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                // 判断是普通视频还是精选视频
                String videoTitle = bean.getVideo_title();
                // The same comma-and-leading-"1" rule used for the marker icon decides which list
                // screen opens.
                if (videoTitle.contains(",") && videoTitle.substring(0, 1).equals("1")) {
                    // 跳转到视频播放列表
                    startHotList(bean.getPublish_userid(), bean.getVideo_id(), bean.getPublish_userid(), bean.getUsername());
                } else {
                    // 跳转到视频播放列表
                    startVideoList(bean.getPublish_userid(), bean.getVideo_id(), bean.getPublish_userid(), bean.getUsername());
                }
            }
        });

        // The chat target id is the publisher's numeric user id converted to a string, with the
        // username as the chat title.
        btnChat.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {

                // 与此人聊天
                RongIM.getInstance().startPrivateChat(MapActivity3.this, String.valueOf(bean.getPublish_userid()),
                        bean.getUsername());
            }
        });
    }

    /**
     * 点击videolist进入视频播放列表
     * @param mComment 发布者ID
     * @param mVideoId 视频ID
     * @param mPublicId 用户ID
     * @param mPublicName 用户名
     */
    private void startVideoList(int mComment, int mVideoId, int mPublicId, String mPublicName) {

        Logger.e("视频详细地址", " 点击普通视频 --- ");

        // Callers pass the publisher id for both comment_id and public_id, so the two extras carry
        // the same value.
        Intent intent = new Intent();
        intent.putExtra("comment_id", mComment);
        intent.putExtra("video_id", mVideoId);
        intent.putExtra("public_id", mPublicId);
        intent.putExtra("public_name", mPublicName);
        intent.setClass(this, VideoListActivity2.class);
        startActivity(intent);
    }

    /**
     * 点击精选进入视频播放列表
     * @param mComment 发布者ID
     * @param mVideoId 视频ID
     * @param mPublicId 用户ID
     * @param mPublicName 用户名
     */
    private void startHotList(int mComment, int mVideoId, int mPublicId, String mPublicName) {

        Logger.e("视频详细地址", " 点击精品视频 --- ");

        Intent intent = new Intent();
        intent.putExtra("comment_id", mComment);
        intent.putExtra("video_id", mVideoId);
        intent.putExtra("public_id", mPublicId);
        intent.putExtra("public_name", mPublicName);
        // Identical to startVideoList except for the target activity.
        intent.setClass(this, VideoListActivity3.class);
        startActivity(intent);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow already supplies the full window view.
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        Logger.e("缩放级别：" + cameraPosition.zoom);

        // The first settle after launch only records a baseline center; neither a search nor
        // reverse geocoding runs for it.
        if (mLastLng != null) {

            // 获取中心店偏移
            LatLng mCurrLng = cameraPosition.target;
            // Distance is in meters: a pan from one city to another 150 km away gives 150000,
            // which exceeds 100000 and triggers a new nearby search.
            double distance = AMapUtils.calculateLineDistance(mLastLng, mCurrLng);
            boolean isFromCity = CacheUtils.getBoolean(this, "is_from_city", false);
            // 大于100km查找
            if (distance > 100000 && !isFromCity) {
                mLastLng = mCurrLng;
                // 查找附近用户
                findPersonByMap(mCurrLng.longitude, mCurrLng.latitude);
            } else {
                // After a square search, the camera move made by addVideoOverlay lands here; it
                // becomes the new baseline without another search, and the flag is cleared so
                // later pans behave normally.
                if (isFromCity) {
                    mLastLng = mCurrLng;
                    CacheUtils.putBoolean(this, "is_from_city", false);
                }
            }
            // 根据中心点返回地址
            getAddress(AMapUtil.convertToLatLonPoint(cameraPosition.target));

        } else {
            mLastLng = cameraPosition.target;
        }
    }

    /*-----------------------------------------获取地址------------------------------------*/
    public void getAddress(final LatLonPoint latLonPoint) {
        // 中心点、搜索半径、坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
        // Asynchronous; the 200-meter radius and AMAP coordinate system go with the query, and the
        // answer arrives in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 返回中心点的地址信息
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only the success code updates tvSquare; any other code or an empty result just shows a
        // toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                Logger.d("逆地理", addressName);

                // 更新TextView，即返回点的城市，没有城市时使用省份
                String cityName = result.getRegeocodeAddress().getCity();
                // When the city is empty the province name is shown instead, overwriting the
                // cached square name set in onStart.
                if (StringUtils.isEmpty(cityName)) {
                    cityName = result.getRegeocodeAddress().getProvince();
                }
                tvSquare.setText(cityName);
            } else {
                Toast.makeText(this, "逆地理编码无结果", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "错误代码：" + rCode, Toast.LENGTH_LONG).show();
        }
    }

    /*根据地址获得经纬度*/
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 侧滑菜滑打开时物理返回键的响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled: an open pane is closed, otherwise a confirmation dialog
        // appears whose confirm disconnects RongIM and finishes the activity.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (resideLayout.isOpen()) {
                resideLayout.closePane();
            } else {
                // 程序最外层，按下返回键时，提示退出，断开融云连接
                CommonDialog.createAlertDialog(this, UIUtils.getString(R.string.confirm_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 断开与融云的连接
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().disconnect();
                                }
                                finish();
                            }
                        }).show();

            }
        }
        // Returns false for every key, including a handled back press.
        return false;
    }

    // ----------------------------Progressdialog加载框----------------------------

    /**
     * 将带文字的ProgressDialog和按钮值打开
     */
    public void showProgress(String message) {
        // An empty or null message falls back to the R.string.loading text.
        if (StringUtils.isEmpty(message)) {
            message = UIUtils.getString(R.string.loading);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(MapActivity3.this);
        }
        mProgressDialog.setMessage(message);

        mProgressDialog.show();
    }

    public void showProgress(int messageId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(MapActivity3.this);
        }
        mProgressDialog.setMessage(this.getResources().getString(messageId));
        mProgressDialog.show();
    }

    public void hideProgress() {
        // Checks isShowing so calling this when nothing is displayed is harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // ----------------------------根据地址获取API----------------------------

    /*获取打开地图后的视频信息*/
    private final ApiResponseHandler findVideoHandler = new ApiResponseHandler(this) {

        // Success path for both findPersonByMap and findPersonBySquare.
        @Override
        public void onSuccess(ApiResponse apiResponse) {
            // A result of 0 means success; any other value shows the server's message and leaves
            // the current markers on the map.
            if (apiResponse.getResult() != 0) {
                // 失败
                UIUtils.showToastShort(apiResponse.getMessage());
            } else {
                // The message is itself a JSON object whose "contents" field holds the array of
                // videos.
                String jsonString = JSON.parseObject(apiResponse.getMessage()).getString("contents");
                List<VideoMapBean> mVideoList = JSON.parseArray(jsonString, VideoMapBean.class);

                if (mVideoList != null && mVideoList.size() > 0) {
                    // Clearing first removes the markers of the previous search before the new
                    // ones are added.
                    aMap.clear();
                    addVideoOverlay(mVideoList);
                } else {
                    aMap.clear();
                    UIUtils.showToastShort("该城市暂无视频");
                    // No marker is centered on an empty result, so no camera move reaches
                    // onCameraChangeFinish to clear the city flag; it is cleared here instead.
                    CacheUtils.putBoolean(MapActivity3.this, "is_from_city", false);
                }
            }

        }

        @Override
        public void onFinish() {
            // Hides the dialog opened by whichever search started this request.
            hideProgress();
        }
    };

    // ----------------------------删除缓存文件----------------------------

    private class DelFileTask implements Runnable {

        @Override
        public void run() {
            // Empties the image, temp and video cache directories before authorization is
            // requested.
            FileUtils.deleteDir(StorageUtils.DEFAULT_IMAGE_PATH);
            FileUtils.deleteDir(StorageUtils.DEFAULT_TEMP_PATH);
            FileUtils.deleteDir(StorageUtils.DEFAULT_VIDEO_PATH);
            // 获取视频拍摄权限
            getPermission();
        }
    }

    /**
     * Animation taken from ivDot; assigned in onResume and used in both onResume and onPause.
     */
    private AnimationDrawable drawable;
}
