/*
 * Application entry that, on process start, records the singleton, initializes device parameters,
 * restores the saved user from user.object, and creates and initializes the chat helper. It also
 * exposes process-wide static state: the logged-in user, the chat connection flag and the list of
 * open conversation screens.
 */
package com.dallevio.travelbank.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.utils.DeviceUtils;
import com.dallevio.travelbank.utils.IOUtils;
import com.dallevio.travelbank.utils.RongCloudUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 设备参数、已登录用户和融云的初始化
 */
public class MDKApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MDKApplication instance;

	/** 当前登录的用户(登录时保存在 user.object) */
	public static UserAccountInfo userInfo;

	/** 是否已连接融云 */
	public static boolean connectRongSuccess;

	/** 打开着的会话列表界面, 在其中时不再通知新消息 */
	public static List<Activity> mConversitionList = new ArrayList<Activity>();

	private RongCloudUtils mRongCloud;

	/** 未读消息数 */
	private int mMsgCount;

	public static MDKApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code run by the later init steps can already call getInstance.
		instance = this;
		new DeviceUtils().initDeviceParams(this);
		// The saved object is cast straight to UserAccountInfo, so the file must hold that type.
		userInfo = (UserAccountInfo) IOUtils.readObject("user.object");
		// Created after userInfo is loaded, so the helper's init runs with the restored user
		// already in place.
		mRongCloud = new RongCloudUtils(this);
		mRongCloud.init();
	}

	public RongCloudUtils getRongCloud() {
		return mRongCloud;
	}

	public void setMsgCount(int count) {
		mMsgCount = count;
	}

	/**
	 * 当前进程的名字
	 */
	public String getCurProcessName() {
		// Scans the running processes for this pid; if the list is null or has no match, it falls
		// back to the package name.
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return getPackageName();
	}
}
