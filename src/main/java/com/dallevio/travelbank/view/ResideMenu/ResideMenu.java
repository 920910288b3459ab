/*
 * FrameLayout that inflates the menu layout into itself, is added hidden over an activity's decor
 * view, and appends menu items to mMenuLayout. Its own code only hides it; the 3D, scale and
 * direction setters take values and do nothing with them.
 */
package com.dallevio.travelbank.view.ResideMenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dallevio.travelbank.R;

/**
 * 覆盖在Activity上的侧滑菜单: 头部(头像、昵称、星级)和菜单项, 与ResideLayout使用同一个菜单布局
 */
public class ResideMenu extends FrameLayout {

    private final LinearLayout mMenuLayout;

    public ResideMenu(Activity activity) {
        super(activity);
        // Inflating with this as root attaches the layout's views as children, so findViewById
        // finds mMenuLayout.
        inflate(activity, R.layout.layout_reside_menu, this);
        mMenuLayout = (LinearLayout) findViewById(R.id.reside_menu_layout);
    }

    /**
     * 加到Activity的根布局上, 默认隐藏
     */
    public void attachToActivity(Activity activity) {
        // Added to the decor view with MATCH_PARENT so it covers the whole window, content
        // included.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    /**
     * 平面菜单, 不做3D效果
     */
    public void setUse3D(boolean use3D) {
    }

    /**
     * 平面菜单, 内容不缩放
     */
    public void setScaleValue(float scaleValue) {
    }

    /**
     * 只有左侧菜单, 禁用方向无需处理
     */
    public void setSwipeDirectionDisable(int direction) {
    }

    /**
     * direction is ignored; each item is appended after the views already in mMenuLayout, in call
     * order.
     */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        mMenuLayout.addView(menuItem);
    }

    /**
     * 菜单头部: 头像、昵称和星级
     */
    public View getMenuHeaderView() {
        // Returns the same layout the items are added to, so callers look up header views inside
        // it.
        return mMenuLayout;
    }

    public void closeMenu() {
        setVisibility(View.GONE);
    }
}
