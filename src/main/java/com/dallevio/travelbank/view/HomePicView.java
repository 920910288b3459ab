/*
 * Holder that is not itself a View: it inflates a layout with a horizontal strip of images, and
 * setData fills that strip with one square, center-cropped ImageView per URL. Callers place
 * getRootView in their own hierarchy and register an OnImageClickListener, which each image's tap
 * and long press report to.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;

import java.util.List;

/**
 * 帖子图片展示: 一行可横向滑动的图片
 */
public class HomePicView {
	private Context mContext;
	/** 是否为列表中的小图 */
	private boolean isSmall;
	private View mRootView;
	private LinearLayout mPicLayout;
	private OnImageClickListener mListener;

	public HomePicView(Context context) {
		this(context, false);
	}

	/**
	 * @param isSmall 列表中使用较小的图片
	 */
	public HomePicView(Context context, boolean isSmall) {
		this.mContext = context;
		this.isSmall = isSmall;
		// Inflated with no parent; the caller attaches mRootView wherever it is shown.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_home_pic, null);
		mPicLayout = (LinearLayout) mRootView.findViewById(R.id.home_pic_layout);
	}

	/**
	 * 设置图片地址
	 */
	public void setData(List<String> datas) {
		// Clearing first means calling setData again replaces the images instead of appending.
		mPicLayout.removeAllViews();
		// The square side is LayoutUtil.format of 200 for small images or 300 otherwise.
		int size = LayoutUtil.format(isSmall ? 200 : 300);
		// An empty list leaves the strip empty; a null list throws.
		for (int i = 0; i < datas.size(); i++) {
			final String url = datas.get(i);
			// Copied into finals so each listener keeps its own URL and position.
			final int index = i;
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = LayoutUtil.format(10);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageUtils.loadImage(imageView, url);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mListener is read at click time, so it may be set before or after setData;
					// without one a tap does nothing.
					if (mListener != null) {
						mListener.onImageClick(url, index);
					}
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mListener != null) {
						mListener.onImageLongClick(url);
					}
					// Returning true consumes the long press, so no tap is reported when the
					// finger lifts.
					return true;
				}
			});
			mPicLayout.addView(imageView);
		}
	}

	/**
	 * 获取整个图片布局
	 */
	public View getRootView() {
		return mRootView;
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		this.mListener = listener;
	}

	public interface OnImageClickListener {
		void onImageClick(String url, int index);

		void onImageLongClick(String url);
	}
}
