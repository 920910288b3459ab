/*
 * Shows a popup menu with two actions handled by the caller and a cancel entry. The caller's
 * single click listener is attached to both action views, so it has to tell them apart by the
 * clicked view. Cancel closes the window, and so does a touch released below the top of the panel.
 * The popup spans the full width and wraps its content height over a dark translucent background.
 */
package com.dallevio.travelbank.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevio.travelbank.R;

public class SelectPicPopupWindow extends PopupWindow {
    private TextView tv_cancel, tv_take_photo, tv_pick_photo;
    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_selepicture_dialog, null);
        tv_take_photo = (TextView) mMenuView.findViewById(R.id.add_photo_camra);
        tv_pick_photo = (TextView) mMenuView.findViewById(R.id.add_photo_choice);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.add_photo_cancel);
        // Both actions share itemsOnClick, and the popup does not dismiss itself on these clicks.
        tv_take_photo.setOnClickListener(itemsOnClick);
        tv_pick_photo.setOnClickListener(itemsOnClick);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectPicPopupWindow.this.dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // A touch released below the top of the menu panel closes the window
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top is in mMenuView's coordinates, the same frame as event.getY(),
                // because the event is delivered to mMenuView. Example: with the panel top at 200,
                // a release at y=350 dismisses and a release at y=120 does not.
                int height = mMenuView.findViewById(R.id.alert_selpicture).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        SelectPicPopupWindow.this.dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, down and move included, so
                // the ACTION_UP check receives the whole gesture.
                return true;
            }
        });

    }

}
