/*
 * Generic ListView adapter over items of type T, with every row using one layout. getView gets or
 * creates a ViewHolder for the recycled row and passes it, with the item, to the subclass's
 * convert. Each mutator changes the internal list and then calls notifyDataSetChanged so the list
 * redraws.
 */
package com.dallevio.travelbank.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的列表适配器
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * The adapter keeps its own list. The constructor copies the caller's items into it, so a null
	 * argument gives an empty adapter and later changes to the caller's list are not seen.
	 */
	protected List<T> mDatas = new ArrayList<T>();
	private int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		if (datas != null) {
			mDatas.addAll(datas);
		}
	}

	/**
	 * 填充每一行的数据
	 */
	public abstract void convert(ViewHolder helper, T item, int position);

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when rows are removed or inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 追加数据
	 * 
	 * @param isClear 是否先清空原有数据
	 */
	public void append(List<T> datas, boolean isClear) {
		if (isClear) {
			// With isClear true and datas null, the list ends up empty.
			mDatas.clear();
		}
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	public List<T> getAll() {
		// Returns the live internal list; changing it directly does not call notifyDataSetChanged.
		return mDatas;
	}

	public void updateData(int position, T item) {
		mDatas.set(position, item);
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		mDatas.remove(position);
		notifyDataSetChanged();
	}
}
