/*
 * Minimal AbstractActivity subclass that returns itself and its own class, with layout id 0 and no
 * other behavior.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;

import com.dallevio.travelbank.screen.AbstractActivity;

public class VideoUploadVideoActivity extends AbstractActivity{

	@Override
	protected int getLayoutView() {
		return 0;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return VideoUploadVideoActivity.class;
	}

}
