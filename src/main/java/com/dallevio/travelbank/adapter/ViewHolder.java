/*
 * Caches a row view and its child views for adapter recycling. A new holder inflates the layout
 * and stores itself as the root view's tag. get reuses that tagged holder when the ListView passes
 * back a recycled view. getView looks up each id once and then serves it from a SparseArray.
 */
package com.dallevio.travelbank.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用的ViewHolder
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot is false: the parent only supplies layout parameters, and the ListView adds
		// the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Expects every recycled view to have been created by this class; layoutId is not checked
		// on this path.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过id获取控件
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public ViewHolder setText(int viewId, String text) {
		// The view found under viewId has to be a TextView, since the generic getView casts to the
		// type the caller expects.
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
}
