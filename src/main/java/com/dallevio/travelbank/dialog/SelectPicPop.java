/*
 * Popup with take photo, pick photo and cancel over a translucent backdrop. The caller's one
 * listener receives both photo buttons and must tell them apart by view. Cancel, or a touch
 * released above the options panel, dismisses the popup.
 */
package com.dallevio.travelbank.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevio.travelbank.R;

/**
 * 选择图片 相机和相册PopupWindow
 */

public class SelectPicPop extends PopupWindow {
    private TextView tv_take_photo;
    private TextView tv_pick_photo;
    private TextView tv_cancel;
    private View mMenuView;

    /**
     * itemsOnClick is shared by both photo buttons. The popup does not close itself on those taps.
     */
    public SelectPicPop(Activity context, View.OnClickListener itemsOnClick) {
        super();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_selepicture, null);
        tv_take_photo = (TextView) mMenuView.findViewById(R.id.add_photo_camra);
        tv_pick_photo = (TextView) mMenuView.findViewById(R.id.add_photo_choice);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.add_photo_cancel);

        tv_take_photo.setOnClickListener(itemsOnClick);
        tv_pick_photo.setOnClickListener(itemsOnClick);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置SelectPicPop的View
        this.setContentView(mMenuView);
        // 设置SelectPicPop弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPop弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPop弹出窗体可点击
        this.setFocusable(true);
        // A translucent black drawable, so the area around the menu appears dimmed.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPop弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Top of the options panel in mMenuView's coordinates. A touch with a smaller y
                // lies in the dimmed area above it. For example, with the panel top at 900, a
                // release at y 400 dismisses and a release at 1000 does not.
                int height = mMenuView.findViewById(R.id.alert_selpicture)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the root view, whether or not it dismisses.
                return true;
            }
        });

    }
}
