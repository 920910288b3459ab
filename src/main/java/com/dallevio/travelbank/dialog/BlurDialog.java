/*
 * Shows a dialog fragment with a text field, a cancel button and a confirm button. newInstance
 * stores the hint in the fragment arguments. onCreateDialog inflates the layout into mRootView,
 * and onActivityCreated later looks up the field and buttons in that view, so it depends on
 * onCreateDialog running first. Confirm passes the trimmed, non-empty text to the registered
 * listener, and empty text only shows a toast.
 */
package com.dallevio.travelbank.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.blur.SupportBlurDialogFragment;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

@TargetApi(11)
public class BlurDialog extends SupportBlurDialogFragment {
    private View mRootView;
    private BlurDialogClickListener mListener;
    private EditText etTag;
    /**
     * Stores the hint in the arguments bundle under "hint" for onActivityCreated to read back. A
     * fragment built any other way has no arguments, so getArguments() would be null there.
     */
    public static BlurDialog newInstance(String hint) {
        BlurDialog fragment = new BlurDialog();
        Bundle args = new Bundle();
        args.putString("hint", hint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_DARK);
        mRootView = getActivity().getLayoutInflater().inflate(
                R.layout.invitation_tag_dialog, null);
        builder.setView(mRootView);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mRootView is only assigned in onCreateDialog, so these lookups need that callback to
        // have run already.
        etTag = (EditText) mRootView.findViewById(R.id.invitation_self_tag);
        etTag.setHint(getArguments().getString("hint"));
        mRootView.findViewById(R.id.invitation_self_cancel).setOnClickListener(
                new MyOnClickListener() {
                    @Override
                    public void onClick() {
                        BlurDialog.this.dismiss();
                    }
                });
        mRootView.findViewById(R.id.invitation_self_confirm).setOnClickListener(
                new MyOnClickListener() {
                    @Override
                    public void onClick() {
                        // Space-only input trims to "" and takes the toast branch. Confirm never
                        // dismisses the dialog itself. With text and no listener set, the click
                        // does nothing.
                        String etString = etTag.getText().toString().trim();
                        if (StringUtils.isEmpty(etString)) {
                            UIUtils.showToastShort(R.string.input_content_not);
                        }
                        else if (mListener != null) {
                            mListener.onBlurDialogClick(etString);
                        }
                    }
                });
    }

    public void setBlurDialogClickListener(BlurDialogClickListener mListener) {
        this.mListener = mListener;
    }

    public interface BlurDialogClickListener {
        public void onBlurDialogClick(String tag);
    }
}
