/*
 * Shows a full-screen popup window with a tag text field and cancel and confirm buttons over a
 * translucent dark background. The constructor inflates the layout and wires both buttons, then
 * sets the content, size, focus and background. Each button ignores clicks that arrive within 800
 * ms of its own last accepted click. Confirm echoes the entered text in a toast and passes it to
 * the listener when it is not empty, and it dismisses the window in every case.
 */
package com.dallevio.travelbank.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

@SuppressLint("InflateParams")
public class InvitationTagWindow extends PopupWindow {
    private View mTagView;
    private InvitationSelfTagListener mListener;

    public void setInvitationSelfTagListener(InvitationSelfTagListener mListener) {
        this.mListener = mListener;
    }

    public InvitationTagWindow(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTagView = inflater.inflate(R.layout.invitation_tag_dialog, null);
        final EditText etTag = (EditText) mTagView.findViewById(R.id.invitation_self_tag);
        mTagView.findViewById(R.id.invitation_self_cancel).setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own lastClick, so cancel and confirm are debounced
            // separately. Starting at 0 lets the first click through. Example: a click at t=1000
            // is accepted; one at t=1500 is ignored (500 < 800) and leaves lastClick at 1000; one
            // at t=1900 is accepted (900).
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 800L)
                    return;
                lastClick = System.currentTimeMillis();
                InvitationTagWindow.this.dismiss();
            }
        });
        mTagView.findViewById(R.id.invitation_self_confirm).setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 800L)
                    return;
                lastClick = System.currentTimeMillis();
                // The text is not trimmed here, so StringUtils.isEmpty alone decides what counts
                // as empty.
                String etTagString = etTag.getText().toString();
                if (!StringUtils.isEmpty(etTagString)) {
                    UIUtils.showToastShort(etTagString);
                    if (mListener != null) {
                        mListener.onSelfTagClick(etTagString);
                    }
                } else {
                    UIUtils.showToastShort(R.string.input_content_not);
                }
                InvitationTagWindow.this.dismiss();
            }
        });
        this.setContentView(mTagView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText inside the popup take keyboard input.
        this.setFocusable(true);

        // The 0x88 alpha over black dims the screen behind the layout.
        ColorDrawable dw = new ColorDrawable(0x88000000);
        this.setBackgroundDrawable(dw);
        // Returning false leaves every touch unconsumed, so the touch reaches the child views and
        // the window's own handling.
        mTagView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public interface InvitationSelfTagListener {
        public void onSelfTagClick(String tag);
    }
}
