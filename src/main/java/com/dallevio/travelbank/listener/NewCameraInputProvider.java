/*
 * Adds a camera button to the chat input bar. A click builds a uniquely named JPEG path and opens
 * the system camera writing to it. On a successful result, the path, the current conversation's
 * target id and its type go to PreviewPhotoActivity. photoFile carries the path from the click to
 * the result, so a result makes sense only after onPluginClick ran on the same instance.
 */
package com.dallevio.travelbank.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.PreviewPhotoActivity;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.StorageUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.UUID;

/**
 * 照相
 * 
 * 
 */
public class NewCameraInputProvider extends InputProvider.ExtendProvider {

	private RongContext mContext;
	/**
	 * Replaced on every click and read back in onActivityResult.
	 */
	private File photoFile;

	public NewCameraInputProvider(RongContext context) {
		super(context);
		mContext = context;
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.rc_ic_camera);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "拍照";
	}

	@Override
	public void onPluginClick(View view) {
		// 生成保存照片的实例
		this.photoFile = new File(StorageUtils.DEFAULT_IMAGE_PATH
				+ UUID.randomUUID() + ".JPEG");
		// The parent directory is created so the camera app has somewhere to write; the mkdirs
		// result is not checked.
		if (!this.photoFile.getParentFile().exists()) {
			this.photoFile.getParentFile().mkdirs();
		}

		// 打开系统相机
		Intent photoCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT, the camera writes the full image to this file, which is why the
		// result path is taken from photoFile rather than from the returned intent.
		photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(this.photoFile));
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(photoCaptureIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture is ignored entirely, and super is not called either.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				String strPath = this.photoFile.getPath();
				Conversation conversation = getCurrentConversation();

				Logger.d("photo", getCurrentConversation().getConversationType()
						.toString());
				// 去预览界面
				Intent intent = new Intent(mContext, PreviewPhotoActivity.class);
				intent.putExtra("photo", strPath);
				intent.putExtra("id", conversation.getTargetId());
				// The type is passed as the conversation type's toString text under the key type,
				// alongside the keys photo and id.
				intent.putExtra("type", conversation.getConversationType()
						.toString());
				// NEW_TASK is needed because mContext is a RongContext, not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			// Runs only for RESULT_OK, after any preview launch.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
