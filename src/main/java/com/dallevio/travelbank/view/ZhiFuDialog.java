/*
 * Shows a centered dialog that asks for a line of text, with cancel and confirm buttons and a
 * width taken from Constants. The constructor sets the content view first, then finds the field,
 * applies the hint and wires the buttons. Each button ignores clicks within 800 ms of its own last
 * accepted click. Confirm forwards the untrimmed text to the comment listener and closes only when
 * the text is not empty. Otherwise it shows a toast and stays open.
 */
package com.dallevio.travelbank.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

public class ZhiFuDialog extends Dialog {
    private InvitationCommentListener mListener;

    /**
     * Stores the listener that confirm notifies. Without one, confirm still closes the dialog when
     * the text is not empty.
     */
    public void setInvitationSelfTagListener(InvitationCommentListener mListener) {
        this.mListener = mListener;
    }

    public ZhiFuDialog(Context context, String hint) {
        super(context, R.style.MyDialogStyle);
        init();
        initListener(hint);
    }

    private void initListener(String hint) {
        final EditText editText = (EditText) findViewById(R.id.invitation_zhifu_tag);
        editText.setHint(hint);
        findViewById(R.id.invitation_zhifu_cancel).setOnClickListener(new View.OnClickListener() {
            // Debounce state is kept per listener and starts at 0, so the first click always
            // passes. Example: clicks at t=2000 and t=2700 give 700 < 800, so the second is
            // dropped; a click at t=2900 (900) is accepted.
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 800L)
                    return;
                lastClick = System.currentTimeMillis();
                ZhiFuDialog.this.dismiss();
            }
        });
        findViewById(R.id.invitation_zhifu_confirm).setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;

            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 800L)
                    return;
                lastClick = System.currentTimeMillis();
                String etString = editText.getText().toString();
                if (!StringUtils.isEmpty(etString)) {
                    if (mListener != null) {
                        mListener.onCommentClick(etString);
                    }
                    // Dismiss happens only in this branch, so empty input leaves the dialog open
                    // for another try.
                    ZhiFuDialog.this.dismiss();
                } else {
                    UIUtils.showToastShort(R.string.input_content_not);
                }
            }
        });
    }

    private void init() {
        setContentView(R.layout.invitation_zhifu_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = Constants.WIDTH_720;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public interface InvitationCommentListener {
        public void onCommentClick(String str);
    }
}
