/*
 * Shows a three-button dialog for one item and reports the reply or delete choice, with that
 * item's position, to a listener the caller registers. Every button closes the dialog, and the
 * reply and delete buttons call the listener before closing.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.MyOnClickListener;

/**
 * 我的邀约 评论对话框
 */
public class InvitationDialog extends Dialog {

    /**
     * Optional. When it is null, reply and delete only close the dialog.
     */
    private CommentChoiceListener mListener;
    /**
     * Fixed at construction and passed back unchanged in each callback.
     */
    private int position;

    public void setOnCommentChoiceListener(CommentChoiceListener mListener) {
        this.mListener = mListener;
    }

    public interface CommentChoiceListener {
        void onReplyClick(int position);
        void onDelClick(int position);
    }

    public InvitationDialog(Context context, int position) {
        super(context, R.style.MyDialogStyle);
        this.position = position;
        // The layout must be set before initListener, because the buttons are looked up from it.
        init();
        initListener();
    }

    private void init() {
        setContentView(R.layout.dialog_invitation);
        // A touch outside the dialog does not close it, so the buttons are the way out by touch.
        setCanceledOnTouchOutside(false);
    }

    private void initListener() {
        findViewById(R.id.invitation_reply).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The callback runs while the dialog is still showing. It is closed right after.
                if (mListener != null)
                    mListener.onReplyClick(position);
                dismiss();
            }
        });
        findViewById(R.id.invitation_del).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                if (mListener != null)
                    mListener.onDelClick(position);
                dismiss();
            }
        });
        findViewById(R.id.invitation_cancel).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                dismiss();
            }
        });
    }

}
