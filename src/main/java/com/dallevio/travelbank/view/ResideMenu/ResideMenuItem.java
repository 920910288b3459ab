/*
 * Menu row built in code: a square icon, then a white title, laid out horizontally and centred
 * vertically, with every size passed through LayoutUtil.format.
 */
package com.dallevio.travelbank.view.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.travelbank.utils.LayoutUtil;

/**
 * 侧滑菜单项: 图标和标题
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, LayoutUtil.format(20), 0, LayoutUtil.format(20));

        ImageView ivIcon = new ImageView(context);
        ivIcon.setImageResource(icon);
        // The icon is fixed at format(44) square whatever the drawable's own size.
        addView(ivIcon, new LayoutParams(LayoutUtil.format(44), LayoutUtil.format(44)));

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        // COMPLEX_UNIT_PX takes the formatted value as raw pixels, so the system font-size setting
        // does not change it.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.format(28));
        tvTitle.setPadding(LayoutUtil.format(20), 0, 0, 0);
        addView(tvTitle);
    }
}
