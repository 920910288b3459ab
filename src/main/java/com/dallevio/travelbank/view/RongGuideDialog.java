/*
 * Shows an image in a dialog fragment and closes it when the image is tapped. onCreateDialog
 * inflates the layout into mRootView, and onActivityCreated attaches the click handler to the
 * image view inside it.
 */
package com.dallevio.travelbank.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.blur.SupportBlurDialogFragment;
import com.dallevio.travelbank.utils.MyOnClickListener;

@TargetApi(11)
public class RongGuideDialog extends SupportBlurDialogFragment {
    private View mRootView;

    /**
     * No arguments bundle is set, because the dialog needs no input.
     */
    public static RongGuideDialog newInstance() {
        return new RongGuideDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.view_image, null);
        builder.setView(mRootView);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mRootView from onCreateDialog. Tapping the image is the only dismissal this code
        // sets up.
        mRootView.findViewById(R.id.view_imageView).setOnClickListener(
                new MyOnClickListener() {
                    @Override
                    public void onClick() {
                        RongGuideDialog.this.dismiss();
                    }
                });
    }
}
