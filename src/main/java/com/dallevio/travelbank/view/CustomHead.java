/*
 * Avatar widget: a FrameLayout that inflates the custom_head layout into itself and exposes its
 * container, avatar image and background image for callers to size and fill. All three
 * constructors pass through initView, so the child-view fields are set once construction ends. The
 * sliding menu uses it by resizing getHeadView and loading the user's picture into getHeadImg.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallevio.travelbank.R;

/**
 * @description 自定义头像IamgeView
 */
public class CustomHead extends FrameLayout{
	private  FrameLayout costom_userheadImgContainer;
	private  ImageView costom_userheadImg;
	private  ImageView costom_userheadImg_bg;

	public CustomHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public CustomHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public CustomHead(Context context) {
		super(context);
		initView(context, null);
	}
	
	/**
	 * @description 初始化
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {
		// Inflating with this as root attaches the layout as children, which the findViewById
		// lookups below depend on.
		inflate(getContext(), R.layout.custom_head, this);
		costom_userheadImgContainer = (FrameLayout) findViewById(R.id.costom_userheadImgContainer);
		costom_userheadImg = (ImageView) findViewById(R.id.costom_userheadImg);
		costom_userheadImg_bg = (ImageView) findViewById(R.id.costom_userheadImg_bg);
	}
	
	/**
	 * @description 获取整个头像FrameLayout
	 * @return FrameLayout
	 */
	public FrameLayout getHeadView() {
		return costom_userheadImgContainer;
	}
	
	/**
	 * @discription 设置头像背景
	 * @param resId
	 */
	public void setHeadBg(int resId) {
		// Replaces the image drawn in the background layer behind the avatar picture.
		costom_userheadImg_bg.setImageResource(resId);
	}
	
	/**
	 * @discription 获取头像背景
	 * @return ImageView
	 */
	public ImageView getHeadBgImg() {
		return costom_userheadImg_bg;
	}
	
	/**
	 * @description 获取头像图片ImageView
	 * @return ImageView
	 */
	public ImageView getHeadImg() {
		return costom_userheadImg;
	}
}
