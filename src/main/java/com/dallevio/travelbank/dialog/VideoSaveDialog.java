/*
 * Shows a centered two-button dialog in which each button calls its matching method on an optional
 * VideoSaveListener and then closes the dialog. The constructor inflates the layout and sizes the
 * window first, then attaches the click handlers. The listener can be set at any time before a
 * click, because each handler reads mListener only when it runs.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;

public class VideoSaveDialog extends Dialog {

    public interface VideoSaveListener {
        void confirm();

        void save();
    }

    public VideoSaveListener mListener;

    public void setOnVideoSaveListener(VideoSaveListener listener) {
        mListener = listener;
    }

    public VideoSaveDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        // init must run before initlistener, because findViewById only finds the buttons after
        // setContentView has inflated the layout.
        init();
        initlistener();
    }

    public void init() {
        setContentView(R.layout.dialog_video_submit);
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.gravity = Gravity.CENTER_VERTICAL;
        para.width = LayoutUtil.format(720);
        getWindow().setAttributes(para);
        // Touches outside the window do not close the dialog, so a user normally leaves it through
        // one of the two buttons.
        this.setCanceledOnTouchOutside(false);
    }

    public void initlistener() {
        Button mConfirm = (Button) findViewById(R.id.video_confirm);
        Button mSave = (Button) findViewById(R.id.video_save);

        mConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // With no listener set, the button only closes the dialog.
                if (null != mListener) {
                    mListener.confirm();
                }
                // The dialog closes after the callback returns, so the callback still runs while
                // the dialog is showing.
                dismiss();
            }
        });

        mSave.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                if (null != mListener) {
                    mListener.save();
                }
                dismiss();
            }
        });
    }
}
