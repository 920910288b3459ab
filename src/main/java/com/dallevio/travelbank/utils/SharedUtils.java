/*
 * Wraps ShareSDK for sharing to a social platform and for authorizing a platform as a login. Both
 * paths initialise the SDK, look the platform up by name, attach a PlatformActionListener and then
 * start the action, and the SDK answers through that listener. Share outcomes become short toasts
 * through UIUtils, while login outcomes are re-posted to the main thread through mHandler before
 * they reach the caller's OnLoginListener.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 三方分享与三方登录 (ShareSDK), 回调在主线程
 */
public class SharedUtils {

	private static SharedUtils instance;

	/**
	 * Bound to the main looper, so each login callback runs on the UI thread whatever thread the
	 * SDK calls back on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnLoginListener {
		void onLogin(Platform platform);

		void onCancel(Platform platform);

		void onError(Platform platform);
	}

	/**
	 * Created on the first call and returned again on later calls.
	 */
	public static SharedUtils getInstace() {
		if (instance == null) {
			instance = new SharedUtils();
		}
		return instance;
	}

	/**
	 * 分享到指定平台
	 */
	public void showShare(Context context, String platformName, String title, String content, String imageUrl, String clickUrl) {
		// initSDK runs first because getPlatform looks the platform up in the initialised SDK.
		ShareSDK.initSDK(context);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(content);
		params.setImageUrl(imageUrl);
		params.setUrl(clickUrl);
		Platform platform = ShareSDK.getPlatform(platformName);
		// The listener is attached before share starts so no outcome is missed; UIUtils moves the
		// toasts to the main thread when called off it.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				UIUtils.showToastShort("分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				UIUtils.showToastShort("分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				UIUtils.showToastShort("分享取消");
			}
		});
		platform.share(params);
	}

	/**
	 * 三方登录: 授权指定平台
	 */
	public void login(String platformName, final OnLoginListener listener) {
		// No Context is passed in, so the application context from UIUtils is used.
		ShareSDK.initSDK(UIUtils.getContext());
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLogin(platform);
					}
				});
			}

			@Override
			public void onError(final Platform platform, int action, Throwable t) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(platform);
					}
				});
			}

			@Override
			public void onCancel(final Platform platform, int action) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCancel(platform);
					}
				});
			}
		});
		platform.authorize();
	}
}
