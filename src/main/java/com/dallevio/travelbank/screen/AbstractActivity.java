/*
 * Base activity that runs a fixed setup sequence on creation and registers itself with
 * MDKAppManager under the simple name of getAbsClass(), then asks for that entry's removal on
 * destroy. Subclasses supply the layout, the registration class and the instance published as
 * AppContext.currentActivity, and may override the empty hooks. Both showProgressDialog overloads
 * and dimissDialog share one lazily created ProgressDialog.
 */
package com.dallevio.travelbank.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.FragmentActivity;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.context.AppContext;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

public abstract class AbstractActivity extends FragmentActivity {
	/**
	 * Created on the first show call and reused afterwards, so repeated calls change the message
	 * of the same dialog rather than opening new ones.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the hooks so setupView can look up views, and the hooks run in
		// a fixed order so populateData sees the incoming data and the prepared, wired views.
		setContentView(getLayoutView());
		MDKAppManager.getAppManager().addActivity(getAbsClass(), this);
		getBundle();
		setupView();
		formatViews();
		setListener();
		populateData();
		// An exception from getAbsActvity is caught and printed here, so it cannot abort onCreate
		// after the hooks have run.
		try {
			AppContext.currentActivity = getAbsActvity();
			Logger.i("screen", "当前的activity=" + AppContext.currentActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The entry is keyed by simple class name, and MDKAppManager drops it only when the
		// registered instance is finishing.
		MDKAppManager.getAppManager().removeActivity(getAbsClass());
	}

	/**
	 * 非泛型的 findViewById: 新版 SDK 的泛型返回值会让 showAtLocation(View/IBinder) 产生歧义
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 获取传递过来的数据
	 */
	protected void getBundle() {
	}

	/**
	 * 设置布局
	 */
	protected abstract int getLayoutView();

	/**
	 * 限制在Activity里面，限制这里，一定用AbstractActivity的类名
	 */
	protected abstract Class<? extends Activity> getAbsClass();

	/**
	 * 限制，必须用此抽象类作为返回值
	 */
	protected abstract AbstractActivity getAbsActvity();

	/**
	 * 设置组件
	 */
	protected void setupView() {
	}

	/**
	 * 格式化组件
	 */
	protected void formatViews() {
	}

	/**
	 * 设置监听器
	 */
	protected void setListener() {
	}

	/**
	 * 组件填充数据
	 */
	protected void populateData() {
	}

	/**
	 * 是显示进度框
	 * 
	 * @param content
	 *            显示进度框的内容
	 */
	public void showProgressDialog(String content) {
		// Null or empty text falls back to the shared loading string.
		if (StringUtils.isEmpty(content)) {
			content = UIUtils.getString(R.string.loading);
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(content);
		mProgressDialog.show();

	}

	/**
	 * 是显示进度框
	 * 
	 * @param content
	 *            显示进度框的内容
	 */
	public void showProgressDialog(int content) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(this.getResources().getString(content));
		mProgressDialog.show();

	}

	/**
	 * 隐藏进度框
	 */
	public void dimissDialog() {
		// Does nothing if no dialog was ever created or if it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
