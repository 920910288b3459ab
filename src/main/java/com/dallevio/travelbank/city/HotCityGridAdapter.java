/*
 * Adapter that shows hot squares in a grid, one name per cell, reusing the city list row layout
 * with its letter header hidden.
 */
package com.dallevio.travelbank.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallevio.travelbank.R;

import java.util.List;

/**
 * 热门广场GridView的适配器
 */
public class HotCityGridAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<CityModel> mList;

    /**
     * The list is held by reference, so changes to it show only after notifyDataSetChanged.
     */
    public HotCityGridAdapter(Context context, List<CityModel> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CityModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 与城市列表同一行布局, 不显示首字母
            convertView = mInflater.inflate(R.layout.city_cityhot_item, parent, false);
            // Hiding the header only on inflation is enough because recycled views keep it GONE.
            convertView.findViewById(R.id.alpha).setVisibility(View.GONE);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.public_cityhot_item_textview);
        // Rebinds the name on every call, since a recycled view still shows its previous square.
        tvName.setText(mList.get(position).getName());
        return convertView;
    }
}
