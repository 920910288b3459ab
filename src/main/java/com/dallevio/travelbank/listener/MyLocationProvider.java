/*
 * When the chat UI asks for a location, this stores the SDK's callback on the application's shared
 * RongCloud object and then opens LocationActivity.
 */
package com.dallevio.travelbank.listener;

import android.content.Context;
import android.content.Intent;

import com.dallevio.travelbank.activity.LocationActivity;
import com.dallevio.travelbank.context.MDKApplication;

import io.rong.imkit.RongIM;

/**
 * 地图
 * 
 * 
 */
public class MyLocationProvider implements RongIM.LocationProvider {

	@Override
	public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
		// Stored before the activity starts, so the callback is already in place when
		// LocationActivity runs.
		MDKApplication.getInstance().getRongCloud().setLastLocationCallback(callback);
		Intent intent = new Intent(context, LocationActivity.class);
		// NEW_TASK is required because the given context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
