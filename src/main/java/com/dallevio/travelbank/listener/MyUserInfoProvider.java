/*
 * Supplies names and avatars to the chat SDK by fetching each requested user over HTTP and parsing
 * the JSON reply. When the reply is empty or anything fails, it falls back to a placeholder that
 * uses the id as the name.
 */
package com.dallevio.travelbank.listener;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.utils.HttpUtils;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 提供用户信息
 * 
 * 
 */
public class MyUserInfoProvider implements RongIM.UserInfoProvider {

	private Context context;
	private String tag = "MyUserInfoProvider";

	public MyUserInfoProvider(Context context) {
		this.context = context;
	}

	@Override
	public UserInfo getUserInfo(String userid) {

		return findUserById(userid);// 根据 userId 去你的用户系统里查询对应的用户信息返回给融云 SDK。
	}

	public UserInfo findUserById(String userid) {
		Logger.e(tag, "findUserById---" + userid);
		try {
			// HttpUtils.requestByPost receives only the user id.
			String result = HttpUtils.requestByPost(userid);
			if (!StringUtils.isEmpty(result)) {
				Logger.e(tag,"获得头像的数据结果---"+result);
				// The reply's message field is itself a JSON string, so it is parsed a second time
				// to reach userid, username and headPic.
				String message = JSON.parseObject(result).getString("message");
				JSONObject jo = JSON.parseObject(message);
				// userid is read as an Integer and turned back into text for the SDK.
				return new UserInfo(String.valueOf(jo.getInteger("userid")), jo.getString("username"), Uri.parse(jo.getString("headPic")));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
		// Fallback for an empty reply or any failure: the id doubles as the display name, and the
		// avatar is parsed from an empty string.
		return new UserInfo(userid,userid,Uri.parse(""));
	}

}
