/*
 * Shows a paged, pull-to-refresh list of match videos loaded from the server, with optional
 * filtering by a numeric ID typed into a dialog. The base activity's hooks bind the views, size
 * them, attach listeners, then build the adapter and load the first page. Every load goes through
 * findVideoByGame: pull-down, search and the onStart flag each set pageIndex and mSearchId before
 * calling it, and a non-empty response advances pageIndex for the next pull-up. Requests started
 * with this activity are cancelled when it pauses.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.CommentDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;

import java.util.List;

public class GameListActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private PullToRefreshListView mListView;
	
	private ImageView ivSel;
	
	private ImageButton ibHome, ibSearch;
	
	private TextView tvSquare;
	
	private CommonAdapter<VideoBean> mAdapter;
	
	/**
	 * Next page to request. It starts at 1, is reset to 1 by pull-down and search, and grows only
	 * when a response holds videos; for example, after page 1 loads, pageIndex is 2, so a pull-up
	 * asks for page 2.
	 */
	private int pageIndex = 1;
	
	/**
	 * ID filter sent with each load. It is 0 on the first load and after pull-down, and is set by
	 * the search dialog. Pull-up keeps it, so paging stays within the search results.
	 */
	private int mSearchId = 0;
	
	@Override
	protected int getLayoutView() {
		return R.layout.activity_game_list;
	}
	
	@Override
	protected Class<? extends Activity> getAbsClass() {
		return GameListActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}
	
    @Override
    protected void setupView() {
	   super.setupView();
	   ibHome = (ImageButton) findViewById(R.id.article_home);	
	   ibSearch = (ImageButton) findViewById(R.id.article_search);
	   ivSel = (ImageView) findViewById(R.id.article_imageView1);
	   tvSquare = (TextView) findViewById(R.id.article_square_list);
	   mListView = (PullToRefreshListView) findViewById(R.id.listview);
	}
    
	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonSize(findViewById(R.id.article_header_layout), 0, 128);
		ibHome.setImageResource(R.drawable.square_back);
		LayoutUtil.formatCommonPadding(ibHome, 86, 0, 0, 33);
		LayoutUtil.formatCommonPadding(ibSearch, 80, 0, 0, 33);
		LayoutUtil.formatCommonTextView(tvSquare, 26, 0, 0);
		LayoutUtil.formatCommonMargin(tvSquare, 37, 0, 53, 36);
		LayoutUtil.formatCommonMargin(ivSel, 0, 0, 0, 13);
	}
    
	@Override
	protected void setListener() {
		super.setListener();
		// BOTH turns on two callbacks: pull-down reloads from page 1 and pull-up fetches the next
		// page. Both go to the OnRefreshListener2 methods at the end of this class.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDividerHeight(LayoutUtil.format(20));
		mListView.setOnRefreshListener(this);
		ibHome.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		ibSearch.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				CommentDialog mDialog = new CommentDialog(getAbsActvity());
				mDialog.setHint("请输入视频ID");
				mDialog.setInputNumber();
				mDialog.setOnCommentListener(new CommentDialog.CommentListener() {
					@Override
					public void onNumberClick(String etString) {
						// Page is reset and isClear is true, so the search results replace the
						// current list instead of being added after it.
						pageIndex = 1;
						mSearchId = Integer.parseInt(etString);
						findVideoByGame(mSearchId, pageIndex, 10, true);
					}
				});
				mDialog.show();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The list position counts one row ahead of the adapter index, so subtracting one
				// maps the first video row, at position 1, to adapter item 0.
				bundle.putSerializable("video", mAdapter.getItem(position - 1));
				ActivityUtils.jumpTo(getAbsActvity(), GameDetailActivity.class, false, bundle);
			}
		});
	}
	

	@Override
	protected void populateData() {
		super.populateData();
		tvSquare.setText("比赛视频");
		initAdapter();
		findVideoByGame(mSearchId, pageIndex, 10, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is read and then cleared, so one setting causes exactly one reload. null is
		// passed because onPullDownToRefresh ignores its argument. That refresh also drops any
		// active ID filter.
		if(CacheUtils.getBoolean(getAbsActvity(), "is_update_gamelist", false)){
			CacheUtils.putBoolean(getAbsActvity(), "is_update_gamelist", false);
			onPullDownToRefresh(null);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Passing this activity as the context cancels only the requests this screen started.
		// Passing true lets requests already running be interrupted.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	
	/**
	 * 初始化adapter
	 */
	private void initAdapter(){
		// The adapter starts with no data. Rows appear only after findVideoByGame appends a page.
		mAdapter = new CommonAdapter<VideoBean>(this, null, R.layout.item_game_list){
			@Override
			public void convert(ViewHolder helper, final VideoBean item,final int position) {
				CustomHead userAvatar = helper.getView(R.id.item_game_userAatar); // 头像
				TextView uname = helper.getView(R.id.item_game_uname); // 用户名
				RelativeLayout rlVideoLayout = helper.getView(R.id.videoLayout);
				ImageView ivVideoBg = helper.getView(R.id.videoBg); // 视频图片封面
				TextView tvId = helper.getView(R.id.item_game_id); // 视频id
				TextView tvLabel = helper.getView(R.id.item_game_label); // 视频标签
				TextView tvLocation = helper.getView(R.id.item_video_location); // 视频地点信息
				TextView tvPingLun = helper.getView(R.id.item_video_pinglun); // 评论数量
				TextView tvLike = helper.getView(R.id.item_video_like); // 点赞数量
				ImageView ivLike = helper.getView(R.id.item_video_right3); // 点赞
				
				View topLayout = helper.getView(R.id.item_game_top_layout);
				
				LayoutUtil.formatCommonSize(topLayout, 0, 120); // 头像布局高度

				userAvatar.setHeadBg(R.drawable.img_user_bg3);
				LayoutUtil.formatCommonSize(userAvatar.getHeadView(), 60, 60); // 头像布局
				LayoutUtil.formatCommonMargin(userAvatar, 0, 0, 27, 0);

				LayoutUtil.formatCommonTextView(uname, 28, 0, 0); // userName
				
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlVideoLayout
						.getLayoutParams();
				// The video area is sized 16:9 to the screen width. For example, a width of 1080
				// gives 1080 * 9 / 16 = 607, because integer division truncates 607.5.
				layoutParams.height = MDKContext.deviceWidth * 9 / 16;
				rlVideoLayout.setLayoutParams(layoutParams);
				
				// 赋值
				ImageUtils.loadImage(userAvatar.getHeadImg(), item.getAvatarUrl()); // 头像
				uname.setText(EncoderUtils.decodeUnicode(item.getUserName())); // 用户名
				tvId.setText("作品ID：" + item.getId()); // 作品id
				
				ImageUtils.loadImage(ivVideoBg, item.getImageurl());
				tvLocation.setText(StringUtils.formatNullString(item.getVideoLocation())); // 地点信息
				
				tvLabel.setText(item.getLabel());
				tvPingLun.setText(String.valueOf(item.getCmmtCount())); // 评论数
				tvLike.setText(String.valueOf(item.getUpcount())); // 点赞数
				
				// 视频监听器
				rlVideoLayout.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						Intent intent = new Intent(getAbsActvity(), VideoViewActivity.class);
						intent.putExtra("videoName", item.getVideourl2());
						startActivity(intent);
					}
				});
				
				// 头像监听器
				userAvatar.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						Bundle bundle = new Bundle();
						bundle.putInt("comment_id", item.getUserid());
						ActivityUtils.jumpTo(getAbsActvity(),UserInformationActivity.class, false, bundle);
					}
				});
				
				ivLike.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						// position is the adapter index of this row. likeVideo uses it to update
						// the same item locally.
						likeVideo(item.getId(), position);
					}
				});
				
			}
		};
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 获取视频列表
	 * @param videoId
	 * @param page
	 * @param pagesize
	 * @param isClear
	 */
	private void findVideoByGame(int videoId, int page, int pagesize, final boolean isClear){
		// The progress dialog is dismissed in onFinish, which runs whether the request succeeds or
		// fails.
		showProgressDialog("");
		Api.findVideoByGame(videoId, 1, page, pagesize, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				// A result of 0 means the message holds a JSON array of videos. Any other result
				// means the message is error text, which is shown as a toast.
				if(apiResponse.getResult() == 0){
					List<VideoBean> mVideoList = JSONArray.parseArray(apiResponse.getMessage(), VideoBean.class);
					if(mVideoList != null && mVideoList.size() > 0){
						// isClear is passed straight through: search and pull-down send true, and
						// pull-up sends false.
						mAdapter.append(mVideoList, isClear);
						mAdapter.notifyDataSetChanged();
						// The page only advances when items arrived. After an empty page, a
						// pull-up asks for the same page again.
						pageIndex++;
					}else{
						UIUtils.showToastShort(R.string.no_more);
						// A null or empty list is still handed to append with isClear. This branch
						// does not call notifyDataSetChanged.
						mAdapter.append(mVideoList, isClear);
					}
				}else{
					UIUtils.showToastLong(apiResponse.getMessage());
				}
			}
			@Override
			public void onFinish() {
				// This stops the pull-to-refresh indicator after every load, whether it came from
				// a gesture, a search or the first load.
				mListView.onRefreshComplete();
				dimissDialog();
			}
		});
	}

	/**
	 * 点赞
	 * @param id
	 * @param position
	 */
	private void likeVideo(int id, final int position){
		showProgressDialog("");
		// The like is recorded under the current user's ID from MDKApplication.userInfo. The
		// server's message is toasted whatever the result.
		Api.likeVideo(MDKApplication.userInfo.getId(), id , new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastLong(apiResponse.getMessage());
				if(apiResponse.getResult() == 0){
					// On success the count is raised locally, without reloading the list; for
					// example, 5 likes become 6 after notifyDataSetChanged redraws the row.
					mAdapter.getItem(position).setUpcount(mAdapter.getItem(position).getUpcount() + 1);
					mAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down clears the ID filter as well as the page, so the list goes back to the
		// unfiltered first page.
		pageIndex = 1;
		mSearchId = 0;
		findVideoByGame(mSearchId, pageIndex, 10, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up keeps the current filter and page, and passes isClear false so the next page is
		// appended.
		findVideoByGame(mSearchId, pageIndex, 10, false);
	}

}
