// Stand-in for AMap search's GeocodeSearch: reverse geocoding answers with the nearest known place's
// address, city and province (see core.Places), on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import org.json.JSONObject;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject p = Places.nearest(query.getPoint());
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(p.optString("address"),
                        p.optString("city"), p.optString("province"))), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
