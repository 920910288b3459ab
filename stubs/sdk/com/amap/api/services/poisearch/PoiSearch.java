// Stand-in for AMap search's PoiSearch: finds the known places whose name or address holds the
// keyword in the query's city (see core.Places), a page at a time (pages count from 0), on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The type argument is ignored here, while AMap's query also narrows results by POI
         * category.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> all = Places.search(query.keyword, query.city);
                int from = Math.min(query.pageNum * query.pageSize, all.size());
                ArrayList<PoiItem> page = new ArrayList<>(all.subList(from, Math.min(from + query.pageSize, all.size())));
                listener.onPoiSearched(new PoiResult(query, page), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
