/*
 * Popup that slides in with the right-side animation and hands three of its views to the caller to
 * fill and wire. A touch released in the lower half of the content dismisses it.
 */
package com.dallevio.travelbank.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.utils.ScreenUtils;

/**
 * 视频音乐选择POP
 */

public class VideoMusicPop extends PopupWindow {

    private View mMenuView;

    private ImageView mNext;
    private TextView mTime;
    private LinearLayout mThemeView;

    /**
     * The height is the device height minus the device width minus 60dp. For example, 1920 − 1080
     * − 180 (60dp at 3x) gives 660px.
     */
    public VideoMusicPop(Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_video_music, null);

        mNext = (ImageView) mMenuView.findViewById(R.id.dialog_next);
        mTime = (TextView) mMenuView.findViewById(R.id.dialog_time);
        mThemeView = (LinearLayout) mMenuView.findViewById(R.id.dialog_theme);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(MDKContext.deviceHeight - MDKContext.deviceWidth - ScreenUtils.dpToPxInt(context, 60));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置可以动画以及动画效果
        this.setAnimationStyle(R.style.AnimRight);
        // mMenuView添加OnTouchListener监听，触摸抬起位置在下半部分则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The root's bottom edge is used as its full height. For example, with a bottom of
                // 660, a release below y 330 dismisses.
                int height = mMenuView.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height / 2) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the root view.
                return true;
            }
        });

    }

    /**
     * Returns the theme container, mThemeView, not the inflated root.
     */
    public View getRootView() {
        return mThemeView;
    }

    public View getNextView() {
        return mNext;
    }

    public View getTimeView() {
        return mTime;
    }

}
