/*
 * Loads an image URL, file path or resource id into an ImageView with Glide, tying the request to
 * the view's context.
 */
package com.dallevio.travelbank.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载(Glide)
 */
public class ImageUtils {

	/** 加载网络或本地图片 */
	public static void loadImage(ImageView imageView, String url) {
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}

	public static void loadImageRes(ImageView imageView, int resId) {
		Glide.with(imageView.getContext()).load(resId).into(imageView);
	}
}
