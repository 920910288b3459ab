/*
 * Adds nothing to SlidingPaneLayout: the three constructors pass through for code and XML
 * inflation, so sliding and open state work as in the support library class.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * 侧滑布局: 第一个子View是菜单, 第二个子View是内容;
 * openPane()打开菜单, closePane()关闭菜单, isOpen()菜单是否打开
 */
public class ResideLayout extends SlidingPaneLayout {

    public ResideLayout(Context context) {
        super(context);
    }

    public ResideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
