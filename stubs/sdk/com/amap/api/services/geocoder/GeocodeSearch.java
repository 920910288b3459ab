// Stand-in for AMap search's GeocodeSearch: reverse geocoding answers with the nearest known place's
// address, city and province (see core.Places), on the main thread; with no network it fails (null result).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                    return;
                }
                // Unlike AMap, which searches only within the query's radius, this stub ignores
                // the radius and answers with the nearest listed place at any distance.
                JSONObject p = Places.nearest(query.getPoint());
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(p.optString("address"),
                        p.optString("city"), p.optString("province"))), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
