/*
 * ViewPager that asks its parent not to intercept touches while a finger is down or moving and
 * lifts that request on release. This keeps an enclosing scrolling view from taking over a swipe
 * that starts on the pager. Interception logic itself is left to ViewPager; the overrides only log
 * and forward.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallevio.travelbank.utils.Logger;

public class HorizontalScrollViewPager extends ViewPager {

	public HorizontalScrollViewPager(Context context) {
		super(context);
	}
	public HorizontalScrollViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * 拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//默认情况下返回false表示不拦截事件，事件继续向下传递
		/*事件传递过程中一旦遇到true会进入onTouchEvent方法*/
		/*直接控制事件的消耗或向下传递*/
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			Logger.d("touch", "拦截：按下时不拦截，页面里的控件可以收到点击");
			// Both branches return the ViewPager default, so only the log message differs.
			return super.onInterceptTouchEvent(ev);
		} else {
			Logger.d("touch", "拦截：false");
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	private int downX;
	private int downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//禁止父控件拦截事件、询问父控件是否准备拦截，默认是false，非禁用状态可以修改为true，
		//设置为true着父控件就不能够拦截子控件action_up事件
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.d("touch", "分发：true");
			// Set on press and again on every move, so the parent stays blocked for the whole
			// drag.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d("touch", "分发：true");
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			Logger.d("touch", "分发：false");
			// Releasing restores the parent's normal interception for the next gesture.
			this.getParent().requestDisallowInterceptTouchEvent(false);
			break;

		default:
			break;
		}
		
		// Dispatch always continues through ViewPager, so paging and child clicks work as usual.
		return super.dispatchTouchEvent(ev);
	}
}
