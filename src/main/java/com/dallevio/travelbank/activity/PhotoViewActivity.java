/*
 * Shows a list of image URLs full screen in a swipeable ViewPager, starting at a chosen index.
 * getBundle reads the imageList and position extras. If no list arrives it substitutes an empty
 * one, so the pager simply has zero pages. populateData builds a PagerAdapter that creates one
 * ImageView per page when the pager asks for it and removes that view when the pager destroys the
 * page.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 查看大图: 左右滑动浏览帖子的图片
 */
public class PhotoViewActivity extends AbstractActivity {
	private ViewPager mViewPager;
	private ArrayList<String> mImageList;
	private int mPosition;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_photo_view;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mImageList = bundle.getStringArrayList("imageList");
			mPosition = bundle.getInt("position", 0);
		}
		// A missing bundle and a bundle without the list both end here, so getCount and
		// instantiateItem can rely on a non-null list.
		if (mImageList == null) {
			mImageList = new ArrayList<String>();
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);
	}

	@Override
	protected void populateData() {
		super.populateData();
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a view matches
				// its key only by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getAbsActvity());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each page gets a fresh ImageView sized to fill the pager; views are not reused
				// between pages.
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ImageUtils.loadImage(imageView, mImageList.get(position));
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Without the extra the position is 0, the first image.
		mViewPager.setCurrentItem(mPosition);
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return PhotoViewActivity.class;
	}
}
