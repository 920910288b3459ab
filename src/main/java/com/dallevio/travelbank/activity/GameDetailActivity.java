/*
 * Shows one video passed in through the launching Intent, with its details in a list header and a
 * paged, pull-to-refresh list of its comments below, plus a bottom bar for posting. mVideoBean is
 * read from the extras in getBundle and used by formatViews, formatHeaderData and every request,
 * so it must be set before those run. Loading, adding and deleting comments and liking the video
 * all go through Api with an ApiResponseHandler. A result of 0 means success; on success the code
 * changes mVideoBean's counts locally, sets the "is_update_gamelist" cache flag and, for comments,
 * reloads page 1. pageIndex is shared by the refresh callbacks and the comment actions.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.bean.VideoCommentBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.CommentDialog;
import com.dallevio.travelbank.dialog.InvitationDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;

import java.util.List;

public class GameDetailActivity extends AbstractActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;

	private VideoBean mVideoBean;
	private UserAccountInfo user;
	/**
	 * Next page to request, starting at 1; it grows only when a page comes back non-empty and is
	 * reset to 1 by pull-down, add and delete.
	 */
	private int pageIndex = 1;
	private CommonAdapter<VideoCommentBean> mAdapter;
	/**
	 * Holds only the most recently parsed page; the adapter holds the rows collected so far.
	 */
	private List<VideoCommentBean> mCommentList;
	/**
	 * Assigned in setListener after the item click listener is built, which works because that
	 * listener reads this field only when a row is tapped.
	 */
	private InvitationDialog.CommentChoiceListener mCommentListener;

	private View headerView;
	// headerView 控件
	private CustomHead userAvatar; // 快速进入发布人详细信息
	private TextView uname; // 用户名
	private RelativeLayout rlVideoLayout;
	private ImageView ivVideoBg;
	private TextView tvId; // 作品ID
	private TextView tvLabel;
	private TextView tvPingLun; // 评论数
	private TextView tvLike; // 点赞
	private TextView tvLocation;
	private ImageView ivLike;
	private PullToRefreshListView mPullToListView; // 下拉刷新列表
	private LinearLayout llBottomLayout;
	private EditText etComment;
	private TextView btnSend;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_video_detail;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (null != intent) {
			// The caller must put a serializable VideoBean under the "video" key, because later
			// methods use mVideoBean without a null check.
			mVideoBean = (VideoBean) intent.getExtras().getSerializable(
					"video");
		}

	}

	/**
	 * 初始化view
	 */
	@Override
	protected void setupView() {
		super.setupView();

		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);

		// headerView works here
		headerView = UIUtils.inflate(R.layout.activity_game_detail_header);
		userAvatar = (CustomHead) headerView
				.findViewById(R.id.item_game_userAatar);
		uname = (TextView) headerView.findViewById(R.id.item_game_uname);
		rlVideoLayout = (RelativeLayout) headerView
				.findViewById(R.id.videoLayout);
		ivVideoBg = (ImageView) headerView.findViewById(R.id.videoBg);
		tvId = (TextView) headerView.findViewById(R.id.item_game_id);
		tvLabel = (TextView) headerView.findViewById(R.id.item_game_label);
		tvLocation = (TextView) headerView
				.findViewById(R.id.item_video_location);
		tvPingLun = (TextView) headerView.findViewById(R.id.item_video_pinglun);
		tvLike = (TextView) headerView.findViewById(R.id.item_video_like);
		ivLike = (ImageView) headerView.findViewById(R.id.item_video_right3);

		mPullToListView = (PullToRefreshListView) findViewById(R.id.pullToListview);
		mPullToListView.setOnRefreshListener(this);
		// Adding the header to the inner ListView makes the video details scroll with the
		// comments, and it also shifts the row positions that the item click handler receives.
		mPullToListView.getRefreshableView().addHeaderView(headerView);
		LayoutUtil.formatListView(mPullToListView);

		llBottomLayout = (LinearLayout) findViewById(R.id.invitation_detail_bottom_layout);
		etComment = (EditText) findViewById(R.id.invitation_detail_comment);
		btnSend = (TextView) findViewById(R.id.invitation_detail_send);
	}

	/**
	 * 设置布局
	 */
	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle,
				EncoderUtils.decodeUnicode(mVideoBean.getUserName()));
		ibHome.setVisibility(View.INVISIBLE);

		LayoutUtil.formatCommonSize(
				headerView.findViewById(R.id.item_game_top_layout), 0, 120);

		userAvatar.setHeadBg(R.drawable.img_user_bg3);
		LayoutUtil.formatCommonSize(userAvatar.getHeadView(), 60, 60);
		LayoutUtil.formatCommonMargin(userAvatar, 0, 0, 27, 0);

		LayoutUtil.formatCommonTextView(uname, 28, 0, 0);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlVideoLayout
				.getLayoutParams();
		// Gives the video area a 16:9 shape from the screen width, using integer math; for
		// example, a width of 1080 gives 9720 / 16 = 607 pixels.
		params.height = MDKContext.deviceWidth * 9 / 16;
		rlVideoLayout.setLayoutParams(params);

		LayoutUtil.formatCommonMargin(btnSend, 35, 0, 35, 0);
		LayoutUtil.formatCommonPadding(etComment, 19, 10, 0, 10);
		LayoutUtil.formatCommonMargin(etComment, 37, 20, 0, 20);
	}

	/**
	 * 设置监听器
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

		mPullToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two positions are treated as header rows, so position minus 2 is the
				// adapter index; for example, a tap at position 5 opens the dialog for comment 3,
				// and taps on positions 0 and 1 are ignored.
				if (position - 2 >= 0) {
					InvitationDialog dialog = new InvitationDialog(
							getAbsActvity(), (position - 2));
					dialog.setOnCommentChoiceListener(mCommentListener);
					dialog.show();
				}
			}
		});

		// Reply and delete both look up the comment by the adapter index that the dialog passes
		// back.
		mCommentListener = new InvitationDialog.CommentChoiceListener() {
			@Override
			public void onReplyClick(int position) {
				final CommentDialog mDialog = new CommentDialog(
						getAbsActvity());
				final VideoCommentBean comment = mAdapter.getItem(position);
				mDialog.setOnCommentListener(new CommentDialog.CommentListener() {
					@Override
					public void onNumberClick(String etString) {
						// A reply is posted as an ordinary comment whose text is "<own name> 回复
						// <other name>: <text>", built from the raw usernames.
						addComment(user.getUsername() + " 回复 "
								+ comment.getUsername() + ": " + etString);
					}
				});
				mDialog.show();
			}

			@Override
			public void onDelClick(int position) {
				delComment(mAdapter.getItem(position));
			}
		};

		btnSend.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Sends whatever is in the input box; addComment rejects empty text and clears the
				// box only after the server accepts the comment.
				addComment(etComment.getText().toString());
				UIUtils.hideSoftInput(getAbsActvity(), llBottomLayout);
			}
		});
	}

	/**
	 * 填充数据
	 */
	@Override
	protected void populateData() {
		super.populateData();
		// The signed-in user is taken from the application here, and addComment, delComment and
		// likeVideo read its id.
		user = MDKApplication.userInfo;
		formatHeaderData();

		initAdapter();
		// The first load passes isClear true so the adapter starts from this page alone.
		findCommentList(pageIndex, true);
	}

	/**
	 * 取消当前页面的联网请求
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the HTTP requests tied to this activity when it pauses, so their callbacks do
		// not update a screen that is going away.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	private void formatHeaderData() {
		// 设置头像
		ImageUtils.loadImage(userAvatar.getHeadImg(), mVideoBean.getAvatarUrl());
		uname.setText(EncoderUtils.decodeUnicode(mVideoBean.getUserName()));
		tvId.setText("作品ID：" + mVideoBean.getId());
		ImageUtils.loadImage(ivVideoBg, mVideoBean.getImageurl());
		tvLocation.setText(StringUtils.formatNullString(mVideoBean
				.getVideoLocation()));// 获取地址
		tvLabel.setText(mVideoBean.getLabel());
		tvPingLun.setText(String.valueOf(mVideoBean.getCmmtCount()));
		tvLike.setText(String.valueOf(mVideoBean.getUpcount()));

		rlVideoLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(getAbsActvity(),
						VideoViewActivity.class);
				intent.putExtra("videoName", mVideoBean.getVideourl2());
				startActivity(intent);
			}
		});

		// 进入用户详情界面
		userAvatar.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				Bundle bundle = new Bundle();
				bundle.putInt("comment_id", mVideoBean.getUserid());
				ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class, false, bundle);
			}
		});

		// 点赞
		ivLike.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				likeVideo(mVideoBean.getId());
			}
		});
	}

	private void initAdapter() {
		// The adapter starts with no data and is filled only through append in findCommentList.
		mAdapter = new CommonAdapter<VideoCommentBean>(getAbsActvity(), null,
				R.layout.item_inviation_comment) {
			@Override
			public void convert(ViewHolder helper, final VideoCommentBean item,
					int position) {
				CustomHead ivUserAvater = helper
						.getView(R.id.item_invitation_detail_userAvatar);
				TextView tvUname = helper
						.getView(R.id.item_invitation_detail_uname);
				TextView tvDate = helper
						.getView(R.id.item_invitation_detail_date);
				TextView tvContent = helper
						.getView(R.id.item_invitation_detail_content);

				ivUserAvater.setHeadBg(R.drawable.img_user_bg5);
				LayoutUtil.formatCommonSize(ivUserAvater.getHeadView(), 60, 60);
				LayoutUtil.formatCommonMargin(ivUserAvater, 37, 29, 37, 25);
				LayoutUtil.formatCommonMargin(tvContent, 37, 0, 31, 28);
				// 设置数据
				// 设置头像
				ImageUtils.loadImage(ivUserAvater.getHeadImg(),
						item.getUserAvatar());
				tvUname.setText(EncoderUtils.decodeUnicode(item.getUsername()));
				// addDate is in seconds; multiplying by 1000L makes it milliseconds in long
				// arithmetic, so large second counts cannot overflow an int.
				tvDate.setText(DateUtils.date2String(
						item.getAddDate() * 1000L, " --- yyyy.MM.dd"));
				tvContent.setText(EncoderUtils.decodeUnicode(item.getContent()));
				ivUserAvater.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						Bundle bundle = new Bundle();
						bundle.putInt("comment_id", item.getUserId());
						ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class, false, bundle);
					}
				});
			}
		};
		mPullToListView.setAdapter(mAdapter);
	}

	private void findCommentList(int page, final boolean isClear) {
		showProgressDialog("");
		// Requests ten comments per page for this video.
		Api.findCommentVideo(mVideoBean.getId(), page, 10,
				new ApiResponseHandler(this) {
					@Override
					public void onSuccess(ApiResponse apiResponse) {
						if (apiResponse.getResult() == 0) {
							// On success, the message field carries the page as a JSON array of
							// comments.
							mCommentList = JSONArray.parseArray(apiResponse.getMessage(), VideoCommentBean.class);
							if (mCommentList == null || mCommentList.size() == 0) {
								UIUtils.showToastShort(UIUtils.getString(R.string.no_more));
							} else {
								// An empty page leaves pageIndex unchanged, so the next pull-up
								// asks for the same page again.
								pageIndex++;
							}

							mAdapter.append(mCommentList, isClear);
							mAdapter.notifyDataSetChanged();

						} else {
							UIUtils.showToastShort(apiResponse.getMessage());
						}
					}

					@Override
					public void onFinish() {
						// onFinish stops the pull-to-refresh spinner and hides the progress dialog
						// whether the request succeeded or failed.
						mPullToListView.onRefreshComplete();
						dimissDialog();
					}
				});
	}

	private void addComment(String content) {
		// Empty input is stopped here with a toast, before any request is sent.
		if (StringUtils.isEmpty(content)) {
			UIUtils.showToastShort("输入内容不能为空");
		} else {
			showProgressDialog("");
			Api.addCommentVideo(user.getId(), mVideoBean.getId(), content, new ApiResponseHandler(this) {
				@Override
				public void onSuccess(ApiResponse apiResponse) {
					UIUtils.showToastShort(apiResponse.getMessage());
					if (apiResponse.getResult() == 0) {
						CacheUtils.putBoolean(getAbsActvity(), "is_update_gamelist", true);
						etComment.setText("");
						// After a comment is added, the list reloads from page 1 with clearing, so
						// the new comment appears and later pages are counted again from the
						// start.
						pageIndex = 1;
						// The comment count is increased locally by one instead of being fetched
						// again from the server.
						mVideoBean.setCmmtCount(mVideoBean.getCmmtCount() + 1);
						tvPingLun.setText(String.valueOf(mVideoBean.getCmmtCount()));
						findCommentList(pageIndex, true);
					}
				}

				@Override
				public void onFinish() {
					dimissDialog();
				}
			});
		}
	}

	private void delComment(final VideoCommentBean comment) {
		// Only the author may delete a comment; the check compares the signed-in user's id with
		// the comment's user id before any request is sent.
		if (user.getId() != comment.getUserId()) {
			UIUtils.showToastShort("该评论不是你发送的，暂不能删除该评论。");
			return;
		}
		Api.delCommentVideo(user.getId(), comment.getId(), new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastShort(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					CacheUtils.putBoolean(getAbsActvity(), "is_update_gamelist", true);
					pageIndex = 1;
					// The reload starts asynchronously, and the local count is lowered right after
					// it starts rather than after the reload finishes.
					findCommentList(pageIndex, true);
					mVideoBean.setCmmtCount(mVideoBean.getCmmtCount() - 1);
					tvPingLun.setText(String.valueOf(mVideoBean.getCmmtCount()));
				}
			}
		});
	}

	private void likeVideo(int videoId) {
		showProgressDialog("");
		Api.likeVideo(user.getId(), videoId, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastLong(apiResponse.getMessage());
				if (0 == apiResponse.getResult()) {
					// A successful like raises the local like count by one and sets the same cache
					// flag that adding and deleting comments set.
					CacheUtils.putBoolean(getAbsActvity(), "is_update_gamelist", true);
					mVideoBean.setUpcount(mVideoBean.getUpcount() + 1);
					tvLike.setText(String.valueOf(mVideoBean.getUpcount()));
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
		// Pulling down discards the loaded pages and reloads from page 1.
		pageIndex = 1;
		findCommentList(pageIndex, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up asks for pageIndex, which already points past the last page that returned
		// rows, and appends the result without clearing.
		findCommentList(pageIndex, false);
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return GameDetailActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		// Returns this activity, which the dialogs, adapter and jumps use as their context.
		return this;
	}
}
