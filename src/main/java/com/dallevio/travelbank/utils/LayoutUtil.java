/*
 * Converts sizes given in units of a 720-wide design to the current screen through
 * ScreenAdapter.computeWidth. The results are applied to views as sizes, margins, padding and
 * pixel text sizes. Most helpers cast the view's layout params to MarginLayoutParams, so the view
 * needs params of that kind from its parent, or a ClassCastException or NullPointerException
 * follows. Some helpers call setLayoutParams after editing; others only change the params object
 * in place and take effect on the next layout pass. The compound-drawable helpers take raw pixel
 * sizes, not design units.
 */
package com.dallevio.travelbank.utils;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.ScreenAdapter;

public class LayoutUtil {

    /**
     * 按720宽的设计稿换算成当前屏幕的像素值
     */
    public static int format(int value) {
        // Every helper here goes through this same width-based conversion, so heights are scaled
        // by screen width too and proportions stay as designed.
        return ScreenAdapter.getIntance().computeWidth(value);
    }

    /**
     * 格式化通用的标题栏: 返回、主页按钮和标题
     */
    public static void formatCommonHeader(RelativeLayout headLayout, ImageButton back,
                                          ImageButton home, TextView title, String text) {
        // Width 0 leaves the header's width alone and sets only its 90-unit height. Both buttons
        // become 90-unit squares and the title text 34 units.
        formatCommonSize(headLayout, 0, 90);
        formatCommonSize(back, 90, 90);
        formatCommonSize(home, 90, 90);
        // Uses COMPLEX_UNIT_PX because the converted value is already in pixels; the default sp
        // unit would scale it again by density and font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, format(34));
        title.setText(text);
    }

    /**
     * 格式化通用的下拉刷新列表
     */
    public static void formatListView(PullToRefreshListView listView) {
        listView.getRefreshableView().setDivider(UIUtils.getDrawable(R.color.divider_bg));
        listView.getRefreshableView().setDividerHeight(format(1));
        // Mode.BOTH enables both pull-down and pull-up refresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 通用的设置View宽高的方法
     *
     * @param v
     * @param w 按屏幕宽度换算的值,小于等于0表示不设置
     * @param h 按屏幕宽度换算的值,小于等于0表示不设置
     */
    public static void formatCommonSize(View v, int w, int h) {
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Values of 0 or less leave that dimension unchanged. The params object is edited in place
        // without setLayoutParams.
        if (w > 0)
            lps.width = ScreenAdapter.getIntance().computeWidth(w);
        if (h > 0)
            lps.height = ScreenAdapter.getIntance().computeWidth(h);
    }

    /**
     * 通用的设置View的Margin的方法
     *
     * @param v
     * @param left   按屏幕宽度换算的值
     * @param top    按屏幕宽度换算的值
     * @param right  按屏幕宽度换算的值
     * @param bottom 按屏幕宽度换算的值
     */
    public static void formatCommonMargin(View v, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Each side is converted separately by the width-based scale, top and bottom included.
        lps.setMargins(
                ScreenAdapter.getIntance().computeWidth(left),
                ScreenAdapter.getIntance().computeWidth(top),
                ScreenAdapter.getIntance().computeWidth(right),
                ScreenAdapter.getIntance().computeWidth(bottom));
    }

    /**
     * 通用的设置View的Margin的方法
     *
     * @param v
     * @param margin 按屏幕宽度换算的值
     */
    public static void formatCommonMargin(View v, int margin) {
        formatCommonMargin(v, margin, margin, margin, margin);
    }

    /**
     * 通用的设置View的Padding的方法
     *
     * @param v
     * @param left   按屏幕宽度换算的值
     * @param top    按屏幕宽度换算的值
     * @param right  按屏幕宽度换算的值
     * @param bottom 按屏幕宽度换算的值
     */
    public static void formatCommonPadding(View v, int left, int top, int right, int bottom) {
        // setPadding applies to the view directly, unlike the in-place params edits.
        v.setPadding(
                ScreenAdapter.getIntance().computeWidth(left),
                ScreenAdapter.getIntance().computeWidth(top),
                ScreenAdapter.getIntance().computeWidth(right),
                ScreenAdapter.getIntance().computeWidth(bottom));
    }

    /**
     * 通用的设置View的Padding的方法
     *
     * @param v
     * @param padding 按屏幕宽度换算的值
     */
    public static void formatCommonPadding(View v, int padding) {
        formatCommonPadding(v, padding, padding, padding, padding);
    }

    /**
     * 格式化ListView的样式
     *
     * @param listView
     * @param dividerHeight 按屏幕宽度换算的值
     * @param margin        四边margin,按屏幕宽度换算的值
     * @param padding       四边padding,按屏幕宽度换算的值
     */
    public static void formatCommonListView(PullToRefreshListView listView,
                                            int dividerHeight, int margin, int padding) {

        // 格式化样式
        int mPadding = ScreenAdapter.getIntance().computeWidth(padding);
        int mMargin = ScreenAdapter.getIntance().computeWidth(margin);
        // Uses the same padding, and below the same margin, on all four sides. The background is
        // also forced to the black color resource.
        listView.setPadding(mPadding, mPadding, mPadding, mPadding);
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        lps.setMargins(mMargin, mMargin, mMargin, mMargin);
        listView.setBackgroundResource(R.color.black);
        listView.getRefreshableView()
                .setDivider(UIUtils.getDrawable(R.color.divider_bg));
        // The divider height is given in design units, like the margin and padding.
        listView.getRefreshableView().setDividerHeight(ScreenAdapter.getIntance().computeWidth(dividerHeight));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 设置通用的TextView的样式
     *
     * @param textView
     * @param textSize 按屏幕宽度换算的值
     * @param padding  按屏幕宽度换算的值
     * @param margin   按屏幕宽度换算的值
     */
    public static void formatCommonTextView(TextView textView, int textSize, int margin, int padding) {
        int mPadding = ScreenAdapter.getIntance().computeWidth(padding);
        int mMargin = ScreenAdapter.getIntance().computeWidth(margin);
        // The text size is a design value converted to pixels, then applied with COMPLEX_UNIT_PX.
        int mTextSize = ScreenAdapter.getIntance().computeWidth(textSize);
        textView.setPadding(mPadding, mPadding, mPadding, mPadding);
        // 设置Margin
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) textView
                .getLayoutParams();
        // Edited in place; this helper does not call setLayoutParams.
        lps.setMargins(mMargin, mMargin, mMargin, mMargin);
        // 设置字号
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

    }

    /**
     * 格式化通用的ImageView的样式
     *
     * @param imageView
     * @param width     按屏幕宽度换算的值,小于等于0时表示不设置
     * @param height    按屏幕宽度换算的值,小于等于0时表示不设置
     * @param margin    四边margin,按屏幕宽度换算的值
     * @param padding   四边padding,按屏幕宽度换算的值
     */
    public static void formatCommonImageView(ImageView imageView,
                                             int width, int height, int margin, int padding) {
        int mPadding = ScreenAdapter.getIntance().computeWidth(padding);
        int mMargin = ScreenAdapter.getIntance().computeWidth(margin);
        imageView.setPadding(mPadding, mPadding, mPadding, mPadding);
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) imageView
                .getLayoutParams();
        // Width and height of 0 or less keep their current values. The closing setLayoutParams
        // applies the edits and requests a new layout.
        if (width > 0) {
            lps.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            lps.height = ScreenAdapter.getIntance().computeWidth(height);
        }
        lps.setMargins(mMargin, mMargin, mMargin, mMargin);
        imageView.setLayoutParams(lps);
    }

    /**
     * 格式化通用EditText的样式
     *
     * @param editText
     * @param background 小于等于0时表示不设置android:background
     * @param textSize   按屏幕宽度换算的值
     * @param width      按屏幕宽度换算的值,小于等于0时表示不设置
     * @param height     按屏幕宽度换算的值,小于等于0时表示不设置
     * @param margin     按屏幕宽度换算的值
     * @param padding    按屏幕宽度换算的值
     */
    public static void formatCommonEditText(EditText editText, int background,
                                            int textSize, int width, int height, int margin, int padding) {
        // 设置背景
        if (background > 0) {
            // A resource id of 0 or less means the background is left unchanged.
            editText.setBackgroundResource(background);
        }

        int mMargin = ScreenAdapter.getIntance().computeWidth(margin);
        int mPadding = ScreenAdapter.getIntance().computeWidth(padding);
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) editText
                .getLayoutParams();
        if (width > 0) {
            lps.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            lps.height = ScreenAdapter.getIntance().computeWidth(height);
        }
        lps.setMargins(mMargin, mMargin, mMargin, mMargin);
        editText.setPadding(mPadding, mPadding, mPadding, mPadding);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter
                .getIntance().computeWidth(textSize));
        editText.setLayoutParams(lps);
    }

    /**
     * 格式化通用的Button样式
     *
     * @param button
     * @param background 背景资源
     * @param textSize   按屏幕宽度换算的值
     * @param width      按屏幕宽度换算的值,小于等于0时表示不设置
     * @param height     按屏幕宽度换算的值,小于等于0时表示不设置
     * @param margin     按屏幕宽度换算的值
     * @param padding    按屏幕宽度换算的值
     */
    public static void formatCommonButton(Button button, int background,
                                          int textSize, int width, int height, int margin, int padding) {
        // Unlike the EditText helper, the background is always set; passing 0 removes it.
        button.setBackgroundResource(background);

        int mMargin = ScreenAdapter.getIntance().computeWidth(margin);
        int mPadding = ScreenAdapter.getIntance().computeWidth(padding);
        button.setPadding(mPadding, mPadding, mPadding, mPadding);
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) button
                .getLayoutParams();
        if (width > 0) {
            lps.width = ScreenAdapter.getIntance().computeWidth(width);
        }
        if (height > 0) {
            lps.height = ScreenAdapter.getIntance().computeWidth(height);
        }
        lps.setMargins(mMargin, mMargin, mMargin, mMargin);

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter
                .getIntance().computeWidth(textSize));
        button.setLayoutParams(lps);
    }

    /**
     * 设置TextView的compoundDrawables 为Left
     *
     * @param width    左边compoundDrawable的宽
     * @param height   左边compoundDrawable的高
     * @param itemPadding 左边的compoundDrawable的距前后文字的间隔
     */
    public static void formatCompoundDrawablesLeft(TextView tv,
                                                   int drawableRes, int width, int height, int itemPadding) {
        Drawable drawableLeft = UIUtils.getDrawable(drawableRes);
        // Bounds are raw pixels, and setCompoundDrawables needs them set; without bounds the
        // drawable has no size. Width 40 and height 40 give a 40x40 px icon.
        drawableLeft.setBounds(0, 0, width, height);
        // Passes null for the other three sides, so each of these helpers leaves exactly one
        // compound drawable on the TextView.
        tv.setCompoundDrawables(drawableLeft, null, null, null);
        tv.setCompoundDrawablePadding(itemPadding);
    }

    /**
     * 设置TextView的compoundDrawables为Right
     *
     * @param width    右边compoundDrawable的宽
     * @param height   右边compoundDrawable的高
     * @param itemPadding 右边的compoundDrawable的距前后文字的间隔
     */
    public static void formatCompoundDrawablesRight(TextView tv,
                                                    int drawableRes, int width, int height, int itemPadding) {
        Drawable drawableRight = UIUtils.getDrawable(drawableRes);
        drawableRight.setBounds(0, 0, width, height);
        tv.setCompoundDrawables(null, null, drawableRight, null);
        tv.setCompoundDrawablePadding(itemPadding);
    }

    /**
     * 设置TextView的compoundDrawables为Top
     *
     * @param width      上边compoundDrawable的宽
     * @param height     上边compoundDrawable的高
     * @param itemPadding 上边的compoundDrawable的距前后文字的间隔
     */
    public static void formatCompoundDrawablesTop(TextView tv, int drawableRes,
                                                  int width, int height, int itemPadding) {
        Drawable drawableTop = UIUtils.getDrawable(drawableRes);
        drawableTop.setBounds(0, 0, width, height);
        tv.setCompoundDrawables(null, drawableTop, null, null);
        tv.setCompoundDrawablePadding(itemPadding);
    }

    /**
     * 设置TextView的compoundDrawables为Bottom
     *
     * @param width      下边compoundDrawable的宽
     * @param height     下边compoundDrawable的高
     * @param itemPadding 下边的compoundDrawable的距前后文字的间隔
     */
    public static void formatCompoundDrawablesBottom(TextView tv,
                                                     int drawableRes, int width, int height, int itemPadding) {
        Drawable drawableBottom = UIUtils.getDrawable(drawableRes);
        drawableBottom.setBounds(0, 0, width, height);
        tv.setCompoundDrawables(null, null, null, drawableBottom);
        tv.setCompoundDrawablePadding(itemPadding);
    }
}
