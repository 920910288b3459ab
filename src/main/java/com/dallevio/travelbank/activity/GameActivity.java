/*
 * Shows the game entry screen with the shared header: back closes it, the home button opens
 * GuideActivity with an is_from_main flag set to true, and tapping the guide image opens
 * GameListActivity.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;

public class GameActivity extends AbstractActivity {
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;
	private ImageView ivGuide;
	private RelativeLayout rlHeadLayout;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_game;
	}

	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);
		ivGuide = (ImageView) findViewById(R.id.game_guide);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		// Lays out the shared header views and sets its title to the video_game string.
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle,
				UIUtils.getString(R.string.video_game));
	}

	@Override
	protected void setListener() {
		super.setListener();
		ibBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				GameActivity.this.finish();
			}
		});
		// Unlike back, home does not just finish: it builds a Bundle with is_from_main set to true
		// and passes it to GuideActivity through ActivityUtils.jumpTo.
		ibHome.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				Bundle b = new Bundle();
				b.putBoolean("is_from_main", true);
				ActivityUtils.jumpTo(getAbsActvity(), GuideActivity.class,
						true, b);
			}
		});
		ivGuide.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(), GameListActivity.class,
						true);
			}
		});
	}

	/**
	 * There is nothing to load here, so only the base class behaviour runs.
	 */
	@Override
	protected void populateData() {
		super.populateData();
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return GameActivity.class;
	}

	/**
	 * This instance is the activity passed to ActivityUtils.jumpTo by the listeners above.
	 */
	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}
}
