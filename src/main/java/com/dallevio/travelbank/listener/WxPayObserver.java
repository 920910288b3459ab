/*
 * Process-wide registry that fans a payment result code out to every registered WxPayEvent.
 * getInstance lazily creates both the singleton and the static listener list, so it must be called
 * before post, register or unregister touch that list. Registration ignores duplicates, and post
 * notifies listeners in registration order.
 */
package com.dallevio.travelbank.listener;

import com.dallevio.travelbank.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class WxPayObserver {
	private static List<WxPayEvent> mDatas;  
    private static WxPayObserver mInstance = null;  

    private WxPayObserver() {  
    }  

    public static WxPayObserver getInstance() {  
        if (null == mInstance) {  
            mInstance = new WxPayObserver();  
            // The list is static and created together with the instance, so every method reads the
            // same list.
            mDatas = new ArrayList<WxPayEvent>();  
        }  
        return mInstance;  
    }  

    public void post(int code) {
    	Logger.e("pay",  "发送通知个数" +  mDatas.size());  
        // Each listener gets the same code in registration order; with none registered, only the
        // count is logged.
        for (WxPayEvent item : mDatas) {  
        	Logger.e("pay",  "发送通知类" +  item.getClass().getName());
        	item.onReceived(code);  
        }  
    }  

    public void register(WxPayEvent object) {
    	Logger.e("pay",  object.getClass() + "添加注册");  
        // contains compares with equals, so registering an equal object twice adds it only once.
        if (!mDatas.contains(object)){  
            mDatas.add(object);  
        }  
    }  

    public void unregister(WxPayEvent object) {  
    	Logger.e("pay",  object.getClass() + "取消注册");  
        // Unregistering an object that was never added does nothing beyond the log.
        if (mDatas.contains(object)){  
            mDatas.remove(object);  
        }  
    }  
}
