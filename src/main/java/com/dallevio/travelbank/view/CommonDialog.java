/*
 * Shows a plain dialog that asks for a tag, with a text field and cancel and confirm buttons. The
 * constructor first sets the content view and window layout, then wires the field and buttons,
 * because findViewById only finds them after setContentView. Confirm passes the trimmed text to
 * the listener when it is not empty and shows a toast when it is. It closes the dialog in both
 * cases.
 */
package com.dallevio.travelbank.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

public class CommonDialog extends Dialog {
    /**
     * Set after construction through the setter. Confirm checks it for null, so a dialog without a
     * listener still closes on confirm.
     */
    private InvitationSelfTagListener mListener;

    public void setInvitationSelfTagListener(InvitationSelfTagListener mListener) {
        this.mListener = mListener;
    }

    public CommonDialog(Context context, String hint) {
        super(context, R.style.MyDialogStyle);
        init();
        initListener(hint);
    }

    private void initListener(String hint) {
        final EditText etTag = (EditText) findViewById(R.id.invitation_self_tag);
        etTag.setHint(hint);
        findViewById(R.id.invitation_self_cancel).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                CommonDialog.this.dismiss();
            }
        });
        findViewById(R.id.invitation_self_confirm).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // Trimming means input of only spaces takes the toast branch. Either way, the
                // dismiss below still runs.
                String etTagString = etTag.getText().toString().trim();
                if (!StringUtils.isEmpty(etTagString)) {
                    if (mListener != null) {
                        mListener.onSelfTagClick(etTagString);
                    }
                } else {
                    UIUtils.showToastShort(R.string.input_content_not);
                }
                CommonDialog.this.dismiss();
            }
        });
    }

    private void init() {
        setContentView(R.layout.invitation_tag_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Centered, with its width taken from Constants. Touches outside the window do not close
        // it.
        lp.width = Constants.WIDTH_720;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public interface InvitationSelfTagListener {
        public void onSelfTagClick(String tag);
    }
}
