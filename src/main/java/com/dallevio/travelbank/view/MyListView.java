/*
 * ListView that measures to the full height of all its rows, for use inside a ScrollView.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @description 放在ScrollView中使用的ListView, 显示全部条目
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 高度不受限制, 展开全部条目
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 lets the list take as much height as its rows need;
        // the shift keeps the size within the bits MeasureSpec leaves beside the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
