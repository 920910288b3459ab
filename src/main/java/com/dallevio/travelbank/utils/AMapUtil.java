/*
 * Holds the device's location for the whole process as a lazily created singleton. start parses
 * the device_location string resource as "latitude,longitude" and reverse-geocodes that point
 * asynchronously. The answer stores a MapBean with the coordinates and, only if the lookup
 * succeeded, the city. getMapBean returns null until that answer arrives, and callers such as the
 * map picker fall back in that case. The static helpers convert between the map's LatLng and the
 * search API's LatLonPoint, and hide zoom controls.
 */
package com.dallevio.travelbank.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.bean.MapBean;

/**
 * 定位与地图工具: 本机位置为设置 device_location ("纬度,经度"), 城市由逆地理编码得出
 */
public class AMapUtil {

	private static AMapUtil instance;

	/** 定位结果, 定位完成前为 null */
	private MapBean mapBean;

	/**
	 * Created on first call; every caller shares this one object and therefore one mapBean.
	 */
	public static AMapUtil getInstance() {
		if (instance == null) {
			instance = new AMapUtil();
		}
		return instance;
	}

	/**
	 * 开始定位
	 */
	public void start() {
		// A setting of "39.9,116.4" gives the point (39.9, 116.4). A value without a comma throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] location = UIUtils.getString(R.string.device_location).split(",");
		final LatLonPoint point = new LatLonPoint(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
		GeocodeSearch search = new GeocodeSearch(UIUtils.getContext());
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A bean is built whatever rCode is, so a failed lookup still yields coordinates,
				// only without a city.
				MapBean bean = new MapBean();
				bean.setLatitude(point.getLatitude());
				bean.setLongitude(point.getLongitude());
				if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null) {
					bean.setCity(result.getRegeocodeAddress().getCity()); // 逆地理编码失败时没有城市
				}
				// Assigned after the bean is filled; until then getMapBean keeps returning the
				// previous value, which is null on the first start.
				mapBean = bean;
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
		// Same radius and coordinate system as the map picker's queries.
		search.getFromLocationAsyn(new RegeocodeQuery(point, 200f, GeocodeSearch.AMAP));
	}

	public MapBean getMapBean() {
		return mapBean;
	}

	/**
	 * 地图界面设置: 不显示缩放按钮
	 */
	public static void setMapUI(AMap aMap) {
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}
}
