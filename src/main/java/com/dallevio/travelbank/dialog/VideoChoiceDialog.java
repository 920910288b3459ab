/*
 * Dialog with two options and a cancel button. Each option calls its listener method, if one is
 * set, and then closes. init must run before initlistener, because the buttons are looked up from
 * the layout it sets.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;

/**
 * 视频选择对话框
 */

public class VideoChoiceDialog extends Dialog {

    /**
     * Public, and also set through the setter. When it is null, both options only close the
     * dialog.
     */
    public VideoChoiceListener mListener;

    public void setOnVideoChoiceListener(VideoChoiceListener listener) {
        this.mListener = listener;
    }

    public interface VideoChoiceListener {
        void choicePhone();
        void choiceCache();
    }

    public VideoChoiceDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init();
        initlistener();
    }

    public void init() {
        setContentView(R.layout.dialog_video_choice);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Centred vertically. The width is LayoutUtil.format(720).
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.width = LayoutUtil.format(720);
        getWindow().setAttributes(layoutParams);
        // A touch outside does not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void initlistener() {
        TextView mPhone = (TextView) findViewById(R.id.video_choice_phone);
        TextView mCache = (TextView) findViewById(R.id.video_choice_cache);
        TextView mCancel = (TextView) findViewById(R.id.video_choice_cancel);

        mPhone.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The callback runs first, then the dialog closes.
                if (mListener != null)
                    mListener.choicePhone();
                dismiss();
            }
        });

        mCache.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                if (mListener != null)
                    mListener.choiceCache();
                dismiss();
            }
        });

        mCancel.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // Cancel only closes the dialog.
                dismiss();
            }
        });
    }

}
