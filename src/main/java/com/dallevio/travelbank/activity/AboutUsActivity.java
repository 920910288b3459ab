/*
 * Shows a static about-us screen under the shared header. It inflates activity_about_us, looks up
 * the four header views, styles them with the about_us title, and wires the buttons: back closes
 * this screen and home jumps to MapActivity3.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * Description: 关于我们界面
 */

public class AboutUsActivity extends AbstractActivity {

	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;


	@Override
	protected int getLayoutView() {
		return R.layout.activity_about_us;
	}

	/**
	 * Looks up the header views by id. formatViews and setListener dereference these fields, so
	 * they rely on this having run first.
	 */
	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.about_us));
	}

	/**
	 * Back only finishes this activity, while home hands navigation to ActivityUtils.jumpTo.
	 */
	@Override
	protected void setListener() {
		super.setListener();
		ibBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});

		ibHome.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(),MapActivity3.class,true);
			}
		});
	}

	/**
	 * Supplies this instance to the base class and to the jumpTo call above.
	 */
	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return AboutUsActivity.class;
	}
}
