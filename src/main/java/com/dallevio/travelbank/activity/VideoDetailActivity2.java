/*
 * Shows one video's detail page, with a header holding the thumbnail, date, like and comment
 * counts and label above a list of its comments, and handles play, chat, share, like, comment,
 * reply and delete. The VideoBean and its position in the caller's list arrive as Intent extras.
 * After each successful like, comment or delete, the matching counter in mVideoBean is changed
 * locally, shown, and an EventVideoMsg carrying the position and bean is posted on EventBus so the
 * caller can update its row. Adding or deleting a comment reloads the whole comment list from the
 * server. Reply and delete go through a shared InvitationDialog listener that indexes into
 * mCommentList.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.EventVideoMsg;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.bean.VideoCommentBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.CommentDialog;
import com.dallevio.travelbank.dialog.InvitationDialog;
import com.dallevio.travelbank.dialog.SharedDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.Date;
import java.util.List;

public class VideoDetailActivity2 extends AbstractActivity {
	// 头部标题
	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivUser;
	// 列表视图
	private PullToRefreshListView mListView;
	/**
	 * Replaced wholesale on every load; reply and delete look comments up in it by index, so it
	 * must match the adapter's order.
	 */
	private List<VideoCommentBean> mCommentList;
	// 视频详情数据
	private VideoBean mVideoBean;
	private ImageView ivVideoPlay;
	private UserAccountInfo userInfo;
	private EditText etComment;
	private TextView tvSendComment;
	private TextView tvVideoComment;
	private TextView tvVideoLike;
	private ImageView ivVideoChat;
	private ImageView ivVideoShare;
	private View mHeaderView;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_article_detail;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Bundle bundle = getIntent().getExtras();
		// The video's position in the list that opened this screen; it is only echoed back in
		// EventVideoMsg.
		mPosition = bundle.getInt("position");
		mVideoBean =(VideoBean) bundle.getSerializable("video");
	}
	@Override
	protected void setupView() {
		super.setupView();
		ivBack = (ImageView) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.head_title);
		ivUser = (ImageView) findViewById(R.id.head_user);
		mHeaderView = UIUtils.inflate(R.layout.activity_article_detail_header);
		ImageView videoBg = (ImageView) mHeaderView.findViewById(R.id.videoBg);
		TextView date= (TextView) mHeaderView.findViewById(R.id.videoDate);
		TextView play = (TextView) mHeaderView.findViewById(R.id.videoPlayAmount);
		ivVideoPlay= (ImageView) mHeaderView.findViewById(R.id.videoPlay);
		ivVideoChat= (ImageView) mHeaderView.findViewById(R.id.videoChat);
		ivVideoShare= (ImageView) mHeaderView.findViewById(R.id.videoShare);
		tvVideoComment= (TextView) mHeaderView.findViewById(R.id.videoComment);
		tvVideoLike= (TextView) mHeaderView.findViewById(R.id.videoLike);
		TextView tvVideoLabel= (TextView) mHeaderView.findViewById(R.id.videoLabel);
		ImageUtils.loadImage(videoBg,mVideoBean.getImageurl());
		// addDate is in seconds and Date wants milliseconds. The L suffix keeps the product in
		// long arithmetic: if the getter returns an int, 1500000000 * 1000 would overflow.
		date.setText(DateUtils.date2yyyyMMdd(new Date(mVideoBean.getAddDate() * 1000L)));
		play.setVisibility(View.INVISIBLE);
		tvVideoComment.setText(String.valueOf(mVideoBean.getCmmtCount()));
		tvVideoLike.setText(String.valueOf(mVideoBean.getUpcount()));
		tvVideoLabel.setText(String.valueOf(mVideoBean.getLabel()));
		mListView = (PullToRefreshListView) findViewById(R.id.article_listview);
		// Adding the header as a list header shifts the positions of the comment rows.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		etComment = (EditText) findViewById(R.id.invitation_detail_comment);
		tvSendComment = (TextView) findViewById(R.id.invitation_detail_send);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonSize(findViewById(R.id.head_layout), 0, 128);
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Pull-to-refresh is turned off; the list is refreshed only in code after a comment is
		// added or deleted.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.getRefreshableView().setHeaderDividersEnabled(false);
		mListView.getRefreshableView().setFooterDividersEnabled(false);
		mListView.getRefreshableView().setDividerHeight(0);
		ivBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		ivUser.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				Bundle bundle = new Bundle();
				// The video author's user id is passed under the key "comment_id".
				bundle.putInt("comment_id", mVideoBean.getUserid());
				ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class,false,bundle);
			}
		});
		ivVideoPlay.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(getAbsActvity(), VideoViewActivity.class);
				// The playback screen receives videourl2 under the key "videoName".
				intent.putExtra("videoName", mVideoBean.getVideourl2());
				startActivity(intent);
			}
		});
		ivVideoChat.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Opens a private chat with the video's author, using the author's id as the
				// target and the decoded user name as the title.
				RongIM.getInstance().startPrivateChat(getAbsActvity(),
						String.valueOf(mVideoBean.getUserid()), EncoderUtils.decodeUnicode(mVideoBean.getUserName()));
			}
		});
		ivVideoShare.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// The share dialog gets the location as its title, the label, the thumbnail and a
				// share page URL built from the video id.
				SharedDialog mDialog =	new SharedDialog(getAbsActvity(),mVideoBean.getVideoLocation(),mVideoBean.getLabel()
						,mVideoBean.getImageurl(),"http://share.example/h5/share/video?videoId="+mVideoBean.getId());
				mDialog.show();
			}
		});
		//点赞功能
		tvVideoLike.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				likeVideo();
			}
		});

		// One listener is shared by every InvitationDialog; the position it receives is already an
		// index into mCommentList.
		mCommentListener = new InvitationDialog.CommentChoiceListener() {

			@Override
			public void onReplyClick(int position) {
				CommentDialog mDialog = new CommentDialog(getAbsActvity());
				final VideoCommentBean bean = mCommentList.get(position);
				mDialog.setOnCommentListener(new CommentDialog.CommentListener() {
					@Override
					public void onNumberClick(String etString) {
						// A reply is posted as an ordinary new comment whose text names both
						// users, so it goes through the same empty check and reload as a plain
						// comment.
						addComment(userInfo.getUsername() + " 回复 "+ bean.getUsername()+": "  + etString);
					}
				});
				mDialog.show();

			}

			@Override
			public void onDelClick(int position) {
				delComment(mCommentList.get(position));
			}
		};
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two rows are headers (the refresh list's own and mHeaderView), so
				// position 2 is mCommentList index 0. Taps on the headers are ignored.
				if(position-2 >= 0){
					InvitationDialog dialog = new InvitationDialog(getAbsActvity(),position-2);
					dialog.setOnCommentChoiceListener(mCommentListener);
					dialog.show();
				}
			}
		});

		tvSendComment.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// No check here; addComment rejects empty text, and the keyboard is hidden either
				// way.
				addComment(etComment.getText().toString());
				UIUtils.hideSoftInput(getAbsActvity(),etComment);
			}
		});
	}

	private InvitationDialog.CommentChoiceListener mCommentListener;
	private int mPosition;

	@Override
	protected void populateData() {
		super.populateData();
		// Taken from the application when data is filled; its id is sent with like, comment and
		// delete requests.
		userInfo = MDKApplication.userInfo;
		tvTitle.setText(EncoderUtils.decodeUnicode(mVideoBean.getUserName()));
		initAdapter();
		getArticleCommentList();
	}

	// 获取评论
	private void getArticleCommentList() {
		showProgressDialog(R.string.loading);
		Api.findCommentVideo(mVideoBean.getId(),1,-1, new ApiResponseHandler(VideoDetailActivity2.this) {
			@Override
			public void onSuccess(ApiResponse response) {
				// A result of 0 marks success, and the message then holds the JSON array of
				// comments. Any other result shows the message as an error.
				if (response.getResult() == 0) {
					mCommentList = JSONArray.parseArray(response.getMessage(),VideoCommentBean.class);
					if(mCommentList == null || mCommentList.size() == 0){
						UIUtils.showToastShort(UIUtils.getString(R.string.no_more));
					}
					// The parsed list is given to the adapter even when it is null or empty, after
					// the empty-list toast.
					mCommentAdapater.append(mCommentList,true);
					mCommentAdapater.notifyDataSetChanged();
				} else {
					UIUtils.showToastShort(response.getMessage());
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	private CommonAdapter<VideoCommentBean> mCommentAdapater;

	private void initAdapter() {
		// The adapter starts with no data; rows appear only after getArticleCommentList succeeds.
		mCommentAdapater = new CommonAdapter<VideoCommentBean>(VideoDetailActivity2.this,null,R.layout.item_article_detail_comment) {
			@Override
			public void convert(ViewHolder helper, VideoCommentBean item, int position) {
				CustomHead ivAvatar = helper.getView(R.id.item_detail_userAvatar);
				TextView tvDate = helper.getView(R.id.item_detail_date);
				TextView tvName = helper.getView(R.id.item_detail_uname);
				TextView tvContent = helper.getView(R.id.item_detail_content);
				LayoutUtil.formatCommonSize(ivAvatar.getHeadView(), 90, 90);
				ivAvatar.setHeadBg(R.drawable.img_user_bg3);
				ImageUtils.loadImage(ivAvatar.getHeadImg(),item.getUserAvatar());
				// Comment timestamps are also seconds and are converted the same way as the header
				// date.
				tvDate.setText(DateUtils.date2yyyyMMdd(new Date(item.getAddDate() * 1000L)));
				tvName.setText(item.getUsername());
				tvContent.setText(EncoderUtils.decodeUnicode(item.getContent()));
			}
		};
		mListView.setAdapter(mCommentAdapater);
	}

	// 点赞
	private void likeVideo() {
		showProgressDialog(R.string.loading);
		Api.likeVideo(userInfo.getId(),mVideoBean.getId(), new ApiResponseHandler(VideoDetailActivity2.this) {
			@Override
			public void onSuccess(ApiResponse response) {
				// The server's message is shown whether or not the like succeeded.
				UIUtils.showToastLong(response.getMessage());
				if(response.getResult() == 0){
					// The count is increased locally instead of being refetched, and it is posted
					// back so the caller's list matches.
					mVideoBean.setUpcount(mVideoBean.getUpcount()+1);
					tvVideoLike.setText(String.valueOf(mVideoBean.getUpcount()));
					//回调数据
					EventBus.getDefault().post(new EventVideoMsg(mPosition,mVideoBean));
				}
			}
			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}
	/**
	 * 评论
	 */
	private void addComment(String content) {

		// Empty input is turned away before any progress dialog or request.
		if(StringUtils.isEmpty(content)){
			UIUtils.showToastShort("输入内容不能为空");
		}else {
			showProgressDialog("");
			Api.addCommentVideo(userInfo.getId(),mVideoBean.getId(),content, new ApiResponseHandler(VideoDetailActivity2.this) {
				@Override
				public void onSuccess(ApiResponse response) {
					if(response.getResult() == 0){
						// The input is cleared only on success, so text from a failed send stays
						// in the box for another try.
						etComment.setText("");
						mVideoBean.setCmmtCount(mVideoBean.getCmmtCount()+1);
						tvVideoComment.setText(String.valueOf(mVideoBean.getCmmtCount()));
						//回调数据
						EventBus.getDefault().post(new EventVideoMsg(mPosition,mVideoBean));
						// Reloading the list makes the new comment appear; the count was already
						// increased locally.
						getArticleCommentList();
					}else {
						UIUtils.showToastShort(response.getMessage());
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dimissDialog();
				}
			});
		}
	}

	/**
	 * 删除评论
	 */
	private void delComment(VideoCommentBean comment) {
		// Deletion is offered only for the user's own comments, by comparing the current user's id
		// with the comment's author id before any request.
		if (userInfo.getId() != comment.getUserId()) {
			UIUtils.showToastShort("该评论不是你发送的，暂不能删除该评论。");
		} else {
			showProgressDialog(R.string.loading);
			Api.delCommentVideo(userInfo.getId(), comment.getId(), new ApiResponseHandler(VideoDetailActivity2.this) {
				@Override
				public void onSuccess(ApiResponse response) {
					if(response.getResult() == 0) {
						// The count is decreased locally to match the server, then the list is
						// reloaded so the removed comment disappears.
						mVideoBean.setCmmtCount(mVideoBean.getCmmtCount()-1);
						tvVideoComment.setText(String.valueOf(mVideoBean.getCmmtCount()));
						//回调数据
						EventBus.getDefault().post(new EventVideoMsg(mPosition,mVideoBean));
						getArticleCommentList();
					} else {
						UIUtils.showToastShort(response.getMessage());
					}
				}

				@Override
				public void onFinish() {
					dimissDialog();
				}
			});
		}
	}
	@Override
	protected Class<? extends Activity> getAbsClass() {
		return VideoDetailActivity2.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}
}
