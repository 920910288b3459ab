/*
 * Shows one video's details with a paged, pull-to-refresh comment list, and lets the viewer like
 * or dislike it, comment, share, reward the owner to unlock playback, or delete it and toggle game
 * entry if they own it. The video arrives as a serialized extra and is kept in mVideoBean. Every
 * action edits that bean in place after the server answers, so the header views stay in step with
 * it. Rewards go through Alipay, WeChat or the wallet balance, and each route ends in giveFee,
 * which marks the video bought and replays the thumbnail click to start playback.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.alibaba.fastjson.JSONObject;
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
import com.dallevio.travelbank.bean.Wallet;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.CommentDialog;
import com.dallevio.travelbank.dialog.CommonDialog;
import com.dallevio.travelbank.dialog.InvitationDialog;
import com.dallevio.travelbank.dialog.SharedDialog;
import com.dallevio.travelbank.dialog.VideoPayDialog;
import com.dallevio.travelbank.dialog.VideoPlayDialog;
import com.dallevio.travelbank.listener.WxPayEvent;
import com.dallevio.travelbank.listener.WxPayObserver;
import com.dallevio.travelbank.pay.PayResult;
import com.dallevio.travelbank.pay.PayUtils;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.wxpay.WxPayUtils;

import java.util.Date;
import java.util.List;

/**
 * Registers with WxPayObserver so WeChat payment results come back through onReceived.
 */
public class VideoDetailActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		WxPayEvent {
	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;
	/**
	 * Inflated on its own and added as a list header, so the video block scrolls together with the
	 * comments.
	 */
	private View headerView;
	private RelativeLayout rlVideoLayout;
	private ImageView ivVideoBg;
	private ImageView ivGame, ivShare, ivLike, ivDislike;
	private TextView tvLocation, tvTime, tvLabel, tvPingLun, tvLike, tvDislike, tvJiang;
	private ImageView ivDelete;
	private CustomHead ivAvatar;
	private TextView tvName;

	private PullToRefreshListView mPullToListView;
	private LinearLayout llBottomLayout;
	private EditText etComment;
	private TextView btnSend;
	private CommonAdapter<VideoCommentBean> mAdapter;

	private VideoBean mVideoBean;
	/**
	 * Holds only the most recently fetched page; the adapter keeps the accumulated rows.
	 */
	private List<VideoCommentBean> mCommentList;
	/**
	 * Next page to request, starting at 1; it only advances when a page comes back non-empty.
	 */
	private int pageIndex = 1;
	private InvitationDialog.CommentChoiceListener mCommentListener;// 回复listener
	/**
	 * Assigned in populateData from the global user info; click handlers and requests read its id,
	 * so it must be set before any of them fire.
	 */
	private UserAccountInfo user;
	/**
	 * Wallet balance fetched once in populateData; the balance payment option compares the price
	 * against it.
	 */
	private double mBalanceMoney;
	/** 在等本界面发起的微信支付的结果 */
	private boolean mWxPaying;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_video_detail;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (intent != null) {
			// The "video" extra must be present, since almost every later method dereferences
			// mVideoBean without a null check.
			mVideoBean = (VideoBean) getIntent().getExtras().getSerializable("video");
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);

		headerView = UIUtils.inflate(R.layout.activity_video_detail_header);
		rlVideoLayout = (RelativeLayout) headerView.findViewById(R.id.videoLayout);
		ivVideoBg = (ImageView) headerView.findViewById(R.id.videoBg);
		ivGame = (ImageView) headerView.findViewById(R.id.item_video_game);
		ivShare = (ImageView) headerView.findViewById(R.id.item_video_right1);
		ivLike = (ImageView) headerView.findViewById(R.id.item_video_right3);
		ivDislike = (ImageView) headerView.findViewById(R.id.item_video_right4);
		tvLocation = (TextView) headerView.findViewById(R.id.item_video_location);
		tvTime = (TextView) headerView.findViewById(R.id.item_video_time);
		tvLabel = (TextView) headerView.findViewById(R.id.item_video_label);
		tvPingLun = (TextView) headerView.findViewById(R.id.item_video_pinglun);
		tvLike = (TextView) headerView.findViewById(R.id.item_video_like);
		tvDislike = (TextView) headerView.findViewById(R.id.item_video_dislike);
		tvJiang = (TextView) headerView.findViewById(R.id.item_video_jiang);
		ivDelete = (ImageView) headerView.findViewById(R.id.invitation_detail_delete);
		ivAvatar = (CustomHead) headerView.findViewById(R.id.item_video_userAvatar);
		tvName = (TextView) headerView.findViewById(R.id.item_video_uname);

		mPullToListView = (PullToRefreshListView) findViewById(R.id.pullToListview);
		// Must run before setAdapter in initAdapter so the header is part of the list.
		mPullToListView.getRefreshableView().addHeaderView(headerView);
		mPullToListView.setOnRefreshListener(this);
		LayoutUtil.formatListView(mPullToListView);
		llBottomLayout = (LinearLayout) findViewById(R.id.invitation_detail_bottom_layout);
		etComment = (EditText) findViewById(R.id.invitation_detail_comment);
		btnSend = (TextView) findViewById(R.id.invitation_detail_send);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle,
				EncoderUtils.decodeUnicode(mVideoBean.getUserName()));
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where the shared
		// header layout puts it.
		ibHome.setVisibility(View.INVISIBLE);

		ivAvatar.setHeadBg(R.drawable.img_user_bg3);// 背景
		LayoutUtil.formatCommonSize(ivAvatar.getHeadView(), 80, 80);
		LayoutUtil.formatCommonMargin(ivAvatar.getHeadView(), 0, 20, 20, 20);

		LayoutUtil.formatCommonMargin(btnSend, 35, 0, 35, 0);
		LayoutUtil.formatCommonPadding(etComment, 19, 10, 0, 10);
		LayoutUtil.formatCommonMargin(etComment, 37, 20, 0, 20);
	}

	@Override
	protected void setListener() {
		super.setListener();
		ibBack.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		ivVideoBg.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// Playback is gated only when all three hold: not yet bought, a nonzero price, and
				// the viewer is not the uploader. For example, an unbought video priced 5 opens
				// the reward prompt for anyone else, while its owner goes straight to the player.
				if (mVideoBean.getIsBuyed() != 1 && mVideoBean.getPrice() != 0
						&& mVideoBean.getUserid() != user.getId()) {
					showVideoPlayDialog(mVideoBean.getPrice(), mVideoBean.getId());
				} else {
					Intent intent = new Intent(getAbsActvity(), VideoViewActivity.class);
					intent.putExtra("videoName", mVideoBean.getVideourl2());
					startActivity(intent);
				}
			}
		});
		tvLike.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				likeVideo();
			}
		});
		ivLike.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				likeVideo();
			}
		});
		tvDislike.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				dislikeVideo();
			}
		});
		ivDislike.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				dislikeVideo();
			}
		});
		ivShare.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				UIUtils.showToastShort(R.string.share_tips);
				// The share link is built from the video id, and the location, label and cover
				// image fill in the share card.
				SharedDialog mDialog = new SharedDialog(getAbsActvity(),
						mVideoBean.getVideoLocation(), mVideoBean.getLabel(),
						mVideoBean.getImageurl(),
						"http://share.example/h5/share/video?videoId=" + mVideoBean.getId());
				mDialog.show();
			}
		});
		ivDelete.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				CommonDialog.createAlertDialog(getAbsActvity(), "确认删除视频吗？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								delVideo();
							}
						}).show();
			}
		});
		// Maps the tapped row to an adapter index, so position 2 becomes comment 0; taps on the
		// header rows are ignored.
		mPullToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list holds two header rows before the comments
				if (position - 2 >= 0) {
					InvitationDialog dialog = new InvitationDialog(getAbsActvity(), position - 2);
					dialog.setOnCommentChoiceListener(mCommentListener);
					dialog.show();
				}
			}
		});
		// Assigned after the item click listener is installed, but the item listener reads this
		// field only when a row is tapped, by which point it is set.
		mCommentListener = new InvitationDialog.CommentChoiceListener() {

			@Override
			public void onReplyClick(int position) {
				CommentDialog mDialog = new CommentDialog(getAbsActvity());
				final VideoCommentBean comment = mAdapter.getItem(position);
				mDialog.setOnCommentListener(new CommentDialog.CommentListener() {

					@Override
					public void onNumberClick(String etString) {
						// A reply is sent as an ordinary comment whose text is prefixed with both
						// user names, so the server sees no separate reply relation.
						String content = MDKApplication.userInfo.getUsername() + " 回复 "
								+ comment.getUsername() + ": " + etString;
						addComment(content);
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
				// The input box is cleared only after the server accepts the comment, in
				// addComment's success branch.
				addComment(etComment.getText().toString());
				UIUtils.hideSoftInput(getAbsActvity(), llBottomLayout);
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		// Must come before the ownership checks below, which compare the uploader id with this
		// user's id.
		user = MDKApplication.userInfo;
		WxPayObserver.getInstance().register(this);
		if (mVideoBean.getJoinGame() == 1) {
			ivGame.setImageResource(R.drawable.game_seekbar_focused);
		} else {
			ivGame.setImageResource(R.drawable.game_seekbar_normal);
		}
		// Non-owners lose the delete icon and its caption, and the game icon gets no click
		// listener, so only the owner can toggle game entry.
		if (mVideoBean.getUserid() != user.getId()) {
			ivDelete.setVisibility(View.GONE);
			headerView.findViewById(R.id.invitation_detail_delete_text).setVisibility(View.GONE);
		} else {
			ivGame.setOnClickListener(new MyOnClickListener() {

				@Override
				public void onClick() {
					// The action is chosen from the bean's current flag at click time, which
					// joinGame and outGame flip on success, so repeated taps alternate.
					if (mVideoBean.getJoinGame() == 1) {
						outGame(user.getId(), mVideoBean.getId());
					} else {
						joinGame(user.getId(), mVideoBean.getId());
					}
				}
			});
		}
		formatHeaderData();
		getBalanceMoney();

		initAdapter();
		// The first load passes isClear true so the adapter starts from a fresh list.
		findCommentList(pageIndex, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Publishes this screen through a global reference; onDestroy resets it to null.
		Constants.mCurrentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the shared HTTP client to cancel requests started with this activity as their
		// context whenever the screen pauses.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in populateData.
		WxPayObserver.getInstance().unregister(this);
		Constants.mCurrentActivity = null;
	}

	private void formatHeaderData() {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlVideoLayout
				.getLayoutParams();
		// Gives the video area a 16:9 box at full screen width; on a 1080-pixel-wide device the
		// height is 1080*9/16 = 607 after integer division.
		layoutParams.height = MDKContext.deviceWidth * 9 / 16;
		rlVideoLayout.setLayoutParams(layoutParams);

		ImageUtils.loadImage(ivVideoBg, mVideoBean.getImageurl());
		tvLocation.setText("位置：" + StringUtils.formatNullString(mVideoBean.getVideoLocation()));
		// The stored date is in seconds; multiplying by the long literal 1000L makes the product
		// long, so a value such as 1,500,000,000 seconds does not overflow int.
		tvTime.setText(" --- 时间：" + DateUtils.date2yyyyMMdd(new Date(mVideoBean.getAddDate() * 1000L)));
		tvLabel.setText("标签：" + StringUtils.formatNullString(mVideoBean.getLabel()));
		tvPingLun.setText(String.valueOf(mVideoBean.getCmmtCount()));
		tvLike.setText(String.valueOf(mVideoBean.getUpcount()));
		tvDislike.setText(String.valueOf(mVideoBean.getDowncount()));
		tvJiang.setText("￥" + mVideoBean.getPrice());

		ImageUtils.loadImage(ivAvatar.getHeadImg(), mVideoBean.getAvatarUrl());
		tvName.setText(EncoderUtils.decodeUnicode(mVideoBean.getUserName()));
		// Opens the uploader's profile, passing the uploader's user id under the "comment_id" key.
		ivAvatar.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				Bundle bundle = new Bundle();
				bundle.putInt("comment_id", mVideoBean.getUserid());
				ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class, false,
						bundle);
			}
		});
	}

	private void initAdapter() {
		// Starts with no data; rows arrive through append in findCommentList.
		mAdapter = new CommonAdapter<VideoCommentBean>(getAbsActvity(), null,
				R.layout.item_inviation_comment) {
			@Override
			public void convert(ViewHolder helper, final VideoCommentBean item, int position) {
				CustomHead ivUserAvater = helper
						.getView(R.id.item_invitation_detail_userAvatar);
				TextView tvUname = helper.getView(R.id.item_invitation_detail_uname);
				TextView tvDate = helper.getView(R.id.item_invitation_detail_date);
				TextView tvContent = helper.getView(R.id.item_invitation_detail_content);

				ivUserAvater.setHeadBg(R.drawable.img_user_bg5);// 背景
				LayoutUtil.formatCommonSize(ivUserAvater.getHeadView(), 60, 60);
				LayoutUtil.formatCommonMargin(ivUserAvater, 37, 29, 37, 25);
				LayoutUtil.formatCommonMargin(tvContent, 37, 0, 31, 28);

				ImageUtils.loadImage(ivUserAvater.getHeadImg(), item.getUserAvatar());
				tvUname.setText(EncoderUtils.decodeUnicode(item.getUsername()));
				// Same seconds-to-milliseconds conversion as the header, formatted with a leading
				// separator so it reads after the user name.
				tvDate.setText(DateUtils.date2String(item.getAddDate() * 1000L, " --- yyyy.MM.dd"));
				tvContent.setText(EncoderUtils.decodeUnicode(item.getContent()));

				// Each row's avatar opens that commenter's profile, keyed the same way as the
				// header avatar.
				ivUserAvater.setOnClickListener(new MyOnClickListener() {

					@Override
					public void onClick() {
						Bundle bundle = new Bundle();
						bundle.putInt("comment_id", item.getUserId());
						ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class,
								false, bundle);
					}
				});
			}
		};
		mPullToListView.setAdapter(mAdapter);
	}

	private void getBalanceMoney() {
		// Requests the first entry of the wallet list; on result 0 the message body is parsed as a
		// Wallet JSON object and only its remaining amount is kept.
		Api.getMoneyList(MDKApplication.userInfo.getId(), 1, 1, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() != 0) {
					UIUtils.showToastShort(apiResponse.getMessage());
				} else {
					Wallet wallet = JSONObject.parseObject(apiResponse.getMessage(), Wallet.class);
					mBalanceMoney = wallet.getRemainAmount();
				}
			}
		});
	}

	/**
	 * First step of the reward flow: confirming opens the payment method dialog, and cancelling
	 * does nothing, so the video stays locked.
	 */
	protected void showVideoPlayDialog(final double money, final int videoId) {
		VideoPlayDialog mDialog = new VideoPlayDialog(getAbsActvity());
		mDialog.setHint("主人请求打赏￥" + money + "元，以资鼓励。");
		mDialog.setOnVideoPlayListener(new VideoPlayDialog.OnVideoPlayListener() {

			@Override
			public void onConfirm() {
				showVideoPayDialog(money, videoId);
			}

			@Override
			public void onCancel() {

			}
		});
		mDialog.show();
	}

	protected void showVideoPayDialog(final double money, final int videoId) {
		final VideoPayDialog mDialog = new VideoPayDialog(getAbsActvity());
		mDialog.setOnVideoPayListener(new VideoPayDialog.VideoPayListener() {

			@Override
			public void alipay() {
				// Alipay's outcome arrives asynchronously in mPayListener, not here.
				PayUtils.getInstance(getAbsActvity()).pay("打赏", "打赏金钱", String.valueOf(money),
						mPayListener);
			}

			@Override
			public void weixin() {
				// Set before starting WeChat pay so onReceived can tell a result for this screen's
				// payment from other broadcasts; the progress dialog stays up until onReceived or
				// giveFee dismisses it.
				mWxPaying = true;
				showProgressDialog("");
				WxPayUtils.getInstance(getAbsActvity()).pay("打赏金钱", String.valueOf(money));
			}

			@Override
			public void balance() {
				// Uses the balance fetched at startup, so a top-up made elsewhere since then is
				// not seen here.
				if (mBalanceMoney < money) {
					UIUtils.showToastShort("余额不足，请先充值。");
				} else {
					// Balance payment passes payby 1, while the Alipay and WeChat routes pass 0
					// after the external payment has already succeeded.
					giveFee(1, "blance");
				}
			}
		});
		mDialog.show();
	}

	@Override
	public void onReceived(int count) {
		// A count of 0 is treated as success and records the reward with the server; any other
		// count while waiting shows a failure toast. Both paths clear the waiting flag.
		if (count == 0 && mWxPaying) {
			giveFee(0, "wechat");
		} else if (mWxPaying) {// 取消或失败
			dimissDialog();
			UIUtils.showToastShort("支付失败");
		}
		mWxPaying = false;
	}

	protected final PayUtils.OnPayCompleteListener mPayListener = new PayUtils.OnPayCompleteListener() {

		@Override
		public void onComplete(PayResult payResult) {
			// Only status "9000" records the reward; "8000" only shows a pending message and
			// records nothing; any other status is reported as failure.
			if ("9000".equals(payResult.getResultStatus())) {
				giveFee(0, "alipay");
			} else if ("8000".equals(payResult.getResultStatus())) {
				UIUtils.showToastShort("支付结果确认中");
			} else {
				UIUtils.showToastShort("支付失败");
			}
		}
	};

	/**
	 * Marking the bean bought and replaying the thumbnail click makes the click handler take its
	 * play branch and open the player.
	 */
	protected void paySuccess() {
		mVideoBean.setIsBuyed(1);
		ivVideoBg.performClick();
	}

	private synchronized void giveFee(int payby, String payMethod) {
		showProgressDialog(R.string.loading);
		// Sends the video's own price, not the amount passed to the payment dialog, along with the
		// payment source and method name.
		Api.giveFee(MDKApplication.userInfo.getId(), mVideoBean.getId(), mVideoBean.getPrice(),
				payby, payMethod, new ApiResponseHandler(this) {

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						Logger.e("pay", "detail---" + apiResponse.getMessage());
						if (apiResponse.getResult() == 0) {
							paySuccess();
						} else {
							UIUtils.showToastShort(apiResponse.getMessage());
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismisses the progress dialog whether the call succeeded or not, which
						// also closes the one opened for WeChat pay.
						dimissDialog();
					}
				});
	}

	private void joinGame(int userId, int videoId) {
		showProgressDialog("");
		Api.joinGame(userId, videoId, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastShort(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					// The flag and icon change only after the server confirms, so a failed request
					// leaves the toggle as it was.
					mVideoBean.setJoinGame(1);
					ivGame.setImageResource(R.drawable.game_seekbar_focused);
					// Sets a cached flag for other code to read, since this screen changed the
					// video's state.
					CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", true);
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	private void outGame(int userId, int videoId) {
		showProgressDialog("");
		Api.outGame(userId, videoId, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastShort(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					// Mirror of joinGame: clears the flag and resets the icon only on result 0.
					mVideoBean.setJoinGame(0);
					ivGame.setImageResource(R.drawable.game_seekbar_normal);
					CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", true);
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	private void delVideo() {
		showProgressDialog("");
		Api.deleteVideo(user.getId(), mVideoBean.getId(), new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastLong(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					// Sets a cached flag for other code to read before closing this screen.
					CacheUtils.putBoolean(getAbsActvity(), "is_from_video", true);
					try {
						// Sleeps on the callback's thread for 300 ms before finishing, giving the
						// long toast a moment before the screen closes.
						Thread.sleep(300L);
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	private void likeVideo() {
		showProgressDialog("");
		Api.likeVideo(user.getId(), mVideoBean.getId(), new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastLong(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					// Bumps the local count by one instead of refetching, so the shown count
					// reflects this tap only.
					mVideoBean.setUpcount(mVideoBean.getUpcount() + 1);
					tvLike.setText(String.valueOf(mVideoBean.getUpcount()));
					CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", true);
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	private void dislikeVideo() {
		showProgressDialog("");
		Api.dislikeVideo(user.getId(), mVideoBean.getId(), new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastLong(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					// Same local increment as likeVideo, applied to the dislike count.
					mVideoBean.setDowncount(mVideoBean.getDowncount() + 1);
					tvDislike.setText(String.valueOf(mVideoBean.getDowncount()));
					CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", true);
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	private void findCommentList(int page, final boolean isClear) {
		showProgressDialog("");
		// Requests pages of 10 comments.
		Api.findCommentVideo(mVideoBean.getId(), page, 10, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() == 0) {
					mCommentList = JSONArray.parseArray(
							apiResponse.getMessage(), VideoCommentBean.class);
					// An empty or null page shows "no more" and leaves pageIndex unchanged, so the
					// next pull-up asks for the same page again. For example, after page 1 loads
					// pageIndex is 2, and an empty page 2 keeps it at 2.
					if (null == mCommentList || mCommentList.size() == 0) {
						UIUtils.showToastShort(UIUtils.getString(R.string.no_more));
					} else {
						pageIndex++;
					}
					// isClear is true for first load, refresh and reload after a change, and false
					// for pull-up, so pages either replace the rows or are added after them.
					mAdapter.append(mCommentList, isClear);
					mAdapter.notifyDataSetChanged();
				} else {
					UIUtils.showToastShort(apiResponse.getMessage());
				}
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh animation on success and failure alike, so the list
				// never stays stuck in its refreshing state.
				mPullToListView.onRefreshComplete();
				dimissDialog();
			}
		});
	}

	private void addComment(String content) {
		// Rejects empty input before any request or progress dialog.
		if (StringUtils.isEmpty(content)) {
			UIUtils.showToastShort("输入内容不能为空");
		} else {
			showProgressDialog("");
			Api.addCommentVideo(user.getId(), mVideoBean.getId(), content, new ApiResponseHandler(
					this) {

				@Override
				public void onSuccess(ApiResponse apiResponse) {
					UIUtils.showToastShort(apiResponse.getMessage());
					if (apiResponse.getResult() == 0) {
						CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", true);
						etComment.setText("");
						// Resets to page 1 and reloads with clearing, so the new comment appears
						// and older pages load again on demand.
						pageIndex = 1;
						// The comment count is increased locally rather than read back from the
						// server.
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
		// The author check runs on the client; only a comment whose author id equals the current
		// user's id is sent for deletion.
		if (user.getId() != comment.getUserId()) {
			UIUtils.showToastShort("该评论不是你发送的，暂不能删除该评论。");
		} else {
			// Unlike the other actions this call shows no progress dialog, so none needs
			// dismissing.
			Api.delCommentVideo(user.getId(), comment.getId(), new ApiResponseHandler(this) {

				@Override
				public void onSuccess(ApiResponse apiResponse) {
					UIUtils.showToastShort(apiResponse.getMessage());
					if (apiResponse.getResult() == 0) {
						CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", true);
						// After a deletion the list is reloaded from page 1 so indices passed to
						// the dialogs match the rows again.
						pageIndex = 1;
						findCommentList(pageIndex, true);
					}
				}
			});
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from page 1 and replaces the rows.
		pageIndex = 1;
		findCommentList(pageIndex, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests the page after the last non-empty one and adds its rows without
		// clearing.
		findCommentList(pageIndex, false);
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		// Supplies this class to the base activity.
		return VideoDetailActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		// Gives the base class and the inner listeners this activity as their context.
		return this;
	}
}
