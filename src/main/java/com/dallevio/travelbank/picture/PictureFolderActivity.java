/*
 * Lets the user pick up to MAX_COUNT images from the media store, browsed by folder. populateData
 * groups query rows into ImageBucket objects shown in a list. Tapping a bucket swaps the list for
 * a grid of its images, where taps toggle paths in mSelected. Back from the grid returns to the
 * list. Only the confirm button copies mSelected into Bimp.drr before finishing, so leaving any
 * other way keeps Bimp.drr as it was.
 */
package com.dallevio.travelbank.picture;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: 按文件夹列出手机里的图片, 确定后以选中的图片路径更新 Bimp.drr 并返回
 */
public class PictureFolderActivity extends AbstractActivity {
	/** 发帖最多可选的图片数 */
	private static final int MAX_COUNT = 9;

	private TextView tvTitle;
	private TextView tvConfirm;
	private ListView lvBucket;
	private GridView gvImage;
	private CommonAdapter<ImageBucket> mBucketAdapter;
	private CommonAdapter<ImageItem> mImageAdapter;
	/** 选中的图片路径, 从已选的图片开始 */
	private List<String> mSelected = new ArrayList<String>(Bimp.drr);

	@Override
	protected int getLayoutView() {
		return R.layout.activity_picture_folder;
	}

	@Override
	protected void setupView() {
		super.setupView();
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvConfirm = (TextView) findViewById(R.id.picture_confirm);
		lvBucket = (ListView) findViewById(R.id.picture_bucket_list);
		gvImage = (GridView) findViewById(R.id.picture_grid);
	}

	@Override
	protected void setListener() {
		super.setListener();
		findViewById(R.id.head_back).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				onBackPressed();
			}
		});
		tvConfirm.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Replaces the contents of Bimp.drr in place with the current selection.
				Bimp.drr.clear();
				Bimp.drr.addAll(mSelected);
				finish();
			}
		});
		lvBucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = mBucketAdapter.getItem(position);
				tvTitle.setText(bucket.bucketName);
				// Fills the grid with the tapped bucket's images and hides the bucket list. The
				// title shows the bucket name until back restores the album title.
				mImageAdapter.append(bucket.imageList, true);
				lvBucket.setVisibility(View.GONE);
				gvImage.setVisibility(View.VISIBLE);
			}
		});
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mImageAdapter.getItem(position);
				// Deselecting always works; selecting is refused once MAX_COUNT paths are held.
				// With 9 selected, tapping an unselected image only shows the toast, while tapping
				// a selected one drops the count to 8.
				if (item.isSelected) {
					item.isSelected = false;
					// Removes the path string from the selection by equality.
					mSelected.remove(item.imagePath);
				} else if (mSelected.size() >= MAX_COUNT) {
					UIUtils.showToastShort("最多选取9张图片");
				} else {
					item.isSelected = true;
					mSelected.add(item.imagePath);
				}
				// The confirm label shows the running count: three picks give the posts_confirm
				// text followed by "(3)".
				tvConfirm.setText(getString(R.string.posts_confirm) + "(" + mSelected.size() + ")");
				mImageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		mBucketAdapter = new CommonAdapter<ImageBucket>(this, getBuckets(), R.layout.item_picture_bucket) {
			@Override
			public void convert(ViewHolder helper, ImageBucket item, int position) {
				ImageView ivCover = helper.getView(R.id.picture_bucket_image);
				// Every bucket holds at least one image, because getBuckets creates a bucket only
				// while adding an image to it. So get(0) exists and, given the query order, is the
				// newest image, which serves as the cover.
				ImageUtils.loadImage(ivCover, item.imageList.get(0).imagePath);
				helper.setText(R.id.picture_bucket_name, item.bucketName + " (" + item.count + ")");
			}
		};
		lvBucket.setAdapter(mBucketAdapter);
		// Starts with no items until a bucket is tapped.
		mImageAdapter = new CommonAdapter<ImageItem>(this, null, R.layout.item_picture_image) {
			@Override
			public void convert(ViewHolder helper, ImageItem item, int position) {
				ImageView ivImage = helper.getView(R.id.picture_image);
				CheckBox cbCheck = helper.getView(R.id.picture_check);
				ImageUtils.loadImage(ivImage, item.imagePath);
				cbCheck.setChecked(item.isSelected);
			}
		};
		gvImage.setAdapter(mImageAdapter);
	}

	/**
	 * 在图片列表里返回时回到文件夹列表
	 */
	@Override
	public void onBackPressed() {
		if (gvImage.getVisibility() == View.VISIBLE) {
			gvImage.setVisibility(View.GONE);
			lvBucket.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.posts_album);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 从媒体库读取图片, 按所在文件夹分组
	 */
	private List<ImageBucket> getBuckets() {
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		// Rows come newest first. The LinkedHashMap keeps buckets in order of first appearance, so
		// the folder holding the most recent image is listed first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty bucket list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				// Column indexes 0, 1 and 2 follow the projection order: id, file path, bucket
				// display name.
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Images already in the selection start checked in the grid.
				item.isSelected = mSelected.contains(item.imagePath);
				String name = cursor.getString(2);
				// A null bucket name is a valid LinkedHashMap key, so all such images share one
				// bucket.
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return PictureFolderActivity.class;
	}
}
