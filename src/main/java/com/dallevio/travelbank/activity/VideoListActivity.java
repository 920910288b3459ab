/*
 * Shows a paged, pull-to-refresh list of one user's videos and lets the viewer pay a tip to unlock
 * videos they may not yet watch. The lifecycle hooks read the launch extras, bind the views and
 * listeners, then register for WeChat payment results, load the wallet balance and fetch page 1.
 * Tapping a locked video opens a tip prompt and then a payment-method dialog. Alipay, WeChat and
 * wallet balance each lead to giveFee, which records the tip on the server and marks the item
 * bought. The chosen video, its list position and the amount are held in fields between the prompt
 * and the later payment callbacks.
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
import com.dallevio.travelbank.bean.Wallet;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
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
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.wxpay.WxPayUtils;

import io.rong.imkit.RongIM;

import java.util.Date;
import java.util.List;

/**
 * 视频列表
 * 
 */
public class VideoListActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, WxPayEvent {

	/** head */
	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;
	/** listview */
	private PullToRefreshListView mListView;
	/** adapter */
	private CommonAdapter<VideoBean> mAdapter;
	/** 要查询视频的用户id */
	private int mUserId = 379;
	/** 当前视频id */
	private int mVideoId = 0;
	/** 频道圈id */
	private int mPublicId;
	/** 频道圈名称 */
	private String mPublicName;
	/** 当前页 */
	private int pageIndex = 1;
	/** 打赏选中的视频id */
	private int mPayVideoId;
	/** 打赏选中的视频索引 */
	private int mPayPosition;
	/** 打赏金额 */
	private double mPayMoney;
	/** 用户余额 */
	private double mBalanceMoney;
	/** 在等本界面发起的微信支付的结果 */
	private boolean mWxPaying;
	/** 用户对象 */
	private UserAccountInfo user;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_video_list;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (intent != null) {
			// If the "comment_id" extra is absent, mUserId becomes -1 and the field's initial
			// value is lost.
			mUserId = intent.getIntExtra("comment_id", -1);
			mVideoId = intent.getIntExtra("video_id", 0);

			// The public id and name are used only by the chat icon, which opens a private chat
			// with this id as the target.
			mPublicId = intent.getIntExtra("public_id", -1);
			mPublicName = intent.getStringExtra("public_name");
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, "视频列表");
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
		ibHome.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, false);
			}
		});
		// BOTH lets the user pull down, which reloads page 1, and pull up, which appends the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position is reduced by one because PullToRefreshListView puts its loading
				// header inside the inner ListView, which shifts every row by one; tapping the
				// first video gives position 1 and item 0.
				bundle.putSerializable("video", mAdapter.getItem(position - 1));
				ActivityUtils.jumpTo(getAbsActvity(), VideoDetailActivity.class, false,
						bundle);
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		// This registration is paired with the unregister in onDestroy; while registered, WeChat
		// results arrive in onReceived.
		WxPayObserver.getInstance().register(this);
		// user must be non-null here, because getBalanceMoney and findVideoByUser call
		// user.getId() right away.
		user = MDKApplication.userInfo;	
		getBalanceMoney();
		initAdapter();
		findVideoByUser(pageIndex, 10, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Constants.mCurrentActivity = this;
		// The flag is reset as soon as it is read, so one request to update the list causes only
		// one reload.
		if (CacheUtils.getBoolean(getAbsActvity(), "is_update_videolist", false)) {
			CacheUtils.putBoolean(getAbsActvity(), "is_update_videolist", false);
			pageIndex = 1;
			findVideoByUser(pageIndex, 10, true);
		}
		
		// This flag is not reset here, so page 1 reloads on every onStart while it stays true.
		if (CacheUtils.getBoolean(getAbsActvity(), "is_from_video", false)) {
			pageIndex = 1;
			findVideoByUser(pageIndex, 10, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the shared HTTP client to cancel the requests tied to this activity each time the
		// screen leaves the foreground.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxPayObserver.getInstance().unregister(this);
		Constants.mCurrentActivity = null;
	}

	/**
	 * 适配器
	 */
	private void initAdapter() {
		// The adapter starts with no data; findVideoByUser fills it through append.
		mAdapter = new CommonAdapter<VideoBean>(this, null, R.layout.item_video_list) {

			@Override
			public void convert(ViewHolder helper, final VideoBean item, final int position) {
				RelativeLayout rlVideoLayout = helper.getView(R.id.videoLayout);
				ImageView ivVideoBg = helper.getView(R.id.videoBg);
				TextView tvDate = helper.getView(R.id.videoDate);
				ImageView ivChat = helper.getView(R.id.videoChat);
				ImageView view = helper.getView(R.id.videoShare);
				TextView tvComment = helper.getView(R.id.videoComment);
				TextView tvLike = helper.getView(R.id.videoLike);

				// 视频区域按 16:9 显示
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlVideoLayout.getLayoutParams();
				// The height is taken from the device width with integer division, so a width of
				// 1080 px gives 1080*9/16 = 607, because 607.5 is truncated.
				layoutParams.height = MDKContext.deviceWidth * 9 / 16;
				rlVideoLayout.setLayoutParams(layoutParams);

				ImageUtils.loadImage(ivVideoBg, item.getImageurl());
				// addDate is in seconds and is multiplied by the long 1000L, which keeps the
				// product from overflowing int; 1,500,000,000 s becomes 1,500,000,000,000 ms.
				tvDate.setText(DateUtils.date2yyyyMMdd(new Date(item.getAddDate() * 1000L)));
				tvComment.setText(String.valueOf(item.getCmmtCount()));
				tvLike.setText(String.valueOf(item.getUpcount()));
				ivChat.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						//聊天
						RongIM.getInstance().startPrivateChat(getAbsActvity(), String.valueOf(mPublicId),
									mPublicName);
						
					}
				});
				
				rlVideoLayout.setOnClickListener(new MyOnClickListener() {

					@Override
					public void onClick() {
						// A video plays directly if it is bought, free (price 0), or uploaded by
						// the current user; otherwise the tip prompt opens with the price, row
						// position and id captured from this bind.
						if (item.getIsBuyed() == 1 || item.getPrice() == 0
								|| item.getUserid() == user.getId()) {
							Intent intent = new Intent(getAbsActvity(), VideoViewActivity.class);
							intent.putExtra("videoName", item.getVideourl2());
							startActivity(intent);
						} else {
							showVideoPlayDialog(item.getPrice(), position, item.getId());
						}
					}
				});
			}
		};
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取用户余额
	 */
	private void getBalanceMoney() {
		// A result of 0 means the message holds wallet JSON, and its remaining amount is cached
		// for the balance check. Until this returns, mBalanceMoney stays 0, so any balance payment
		// above zero is refused.
		Api.getMoneyList(user.getId(), 1, 1, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse response) {
				if (response.getResult() != 0) {
					UIUtils.showToastShort(response.getMessage());
				} else {
					Wallet wallet = JSONObject.parseObject(response.getMessage(), Wallet.class);
					mBalanceMoney = wallet.getRemainAmount();
				}
			}
		});
	}

	/**
	 * 视频弹窗
	 * 
	 * @param money
	 * @param position
	 * @param videoId
	 */
	protected void showVideoPlayDialog(final double money, final int position, final int videoId) {
		VideoPlayDialog mDialog=new VideoPlayDialog(getAbsActvity());
		mDialog.setHint("主人请求打赏￥"+money+"元，以资鼓励。");
		mDialog.setOnVideoPlayListener(new VideoPlayDialog.OnVideoPlayListener() {
			@Override
			public void onConfirm() {
				// The video is stored only on confirm, because the Alipay and WeChat callbacks
				// arrive later and read these fields to know what was paid for.
				mPayPosition = position;
				mPayMoney = money;
				mPayVideoId = videoId;

				showVideoPayDialog(money, videoId);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		mDialog.show();
	}

	/**
	 * 支付方式弹窗
	 * 
	 * @param money
	 * @param videoId
	 */
	protected void showVideoPayDialog(final double money, final int videoId) {
		VideoPayDialog mDialog=new VideoPayDialog(getAbsActvity());
		mDialog.setOnVideoPayListener(new VideoPayDialog.VideoPayListener() {
			
			@Override
			public void alipay() {
				// The amount is sent as String.valueOf(double), so a price of 5 is sent as "5.0".
				PayUtils.getInstance(getAbsActvity()).pay("打赏", "打赏金钱", String.valueOf(money), mPayListener);
			}
			
			@Override
			public void weixin() {
				// mWxPaying marks that the next WeChat result belongs to this screen. The progress
				// dialog stays open until onReceived dismisses it or giveFee finishes.
				mWxPaying = true;
				showProgressDialog("");
				WxPayUtils.getInstance(getAbsActvity()).pay("打赏金钱", String.valueOf(money));
			}
			
			@Override
			public void balance() {
				// Only the locally cached balance is checked here; if the server rejects the tip,
				// giveFee shows its message as a toast.
				if (mBalanceMoney < money) {
					UIUtils.showToastShort("余额不足，请先充值。");
				} else {
					// payby 1 marks a wallet payment, which giveFee also deducts from the cached
					// balance; the Alipay and WeChat paths pass 0.
					giveFee(money, videoId, 1, "blance");
				}
			}
		});
		mDialog.show();
	}

	/**
	 * 微信支付结果回调
	 */
	@Override
	public void onReceived(int payResult) {
		// A result of 0 counts as success. Results that arrive while mWxPaying is false are
		// ignored, and the flag is cleared in every case, so a repeated broadcast cannot trigger a
		// second giveFee.
		if (payResult == 0 && mWxPaying) {// 支付成功
			giveFee(mPayMoney, mPayVideoId, 0, "wechat");
		} else if (mWxPaying) {// 取消或失败
			dimissDialog();
			UIUtils.showToastShort("支付失败");
		}
		mWxPaying = false;
	}

	/**
	 * 支付宝交易结果回调
	 */
	protected final PayUtils.OnPayCompleteListener mPayListener = new PayUtils.OnPayCompleteListener() {

		@Override
		public void onComplete(PayResult result) {
			// "9000" is treated as paid and recorded with giveFee, "8000" is shown as pending
			// confirmation, and every other status counts as failed.
			if ("9000".equals(result.getResultStatus())) {
				giveFee(mPayMoney, mPayVideoId, 0, "alipay");
			} else if ("8000".equals(result.getResultStatus())) {
				UIUtils.showToastShort("支付结果确认中");
			} else {
				UIUtils.showToastShort("支付失败");
			}
		}
	};

	/**
	 * 支付成功
	 */
	protected void paySuccess() {
		// 视频变成可观看
		mAdapter.getItem(mPayPosition).setIsBuyed(1);
	}

	/**
	 * 参加（投资）
	 * 
	 * @param userId
	 * @param videoId
	 * @param position
	 */
	private void joinGame(int userId, int videoId, final int position) {
		showProgressDialog("");
		Api.joinGame(userId, videoId, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse response) {
				UIUtils.showToastShort(response.getMessage());
				// The joinGame flag changes only when the server returns 0; the server message is
				// shown as a toast either way.
				if (response.getResult() == 0) {
					mAdapter.getItem(position).setJoinGame(1);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	/**
	 * 退出（投资）
	 * 
	 * @param userId
	 * @param videoId
	 * @param position
	 */
	private void outGame(int userId, int videoId, final int position) {
		showProgressDialog("");
		Api.outGame(userId, videoId, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse response) {
				UIUtils.showToastShort(response.getMessage());
				// This mirrors joinGame: a server result of 0 clears the item's joinGame flag to 0
				// and refreshes the list.
				if (response.getResult() == 0) {
					mAdapter.getItem(position).setJoinGame(0);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				dimissDialog();
			}
		});
	}

	/**
	 * 给主播支付金额
	 * 
	 * @param money
	 * @param videoId
	 * @param payby
	 * @param payMethod
	 */
	private synchronized void giveFee(final double money, int videoId, final int payby, String payMethod) {
		showProgressDialog(R.string.loading);
		// payby and payMethod both go to the server together with the current user id, the video
		// and the amount.
		Api.giveFee(user.getId(), videoId, money, payby, payMethod, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse response) {
				Logger.e("pay", "list---" + response.getMessage());
				if (response.getResult() == 0) {
					if (payby == 1) {
						// The cached balance is lowered by the tip, so a second balance payment is
						// checked against what remains; for example, 10.0 minus 3.0 leaves 7.0.
						mBalanceMoney -= money; // 余额支付后余额随之减少
					}
					// paySuccess unlocks the item at mPayPosition, the row saved when the tip
					// prompt was confirmed, not a row found by videoId.
					paySuccess();
				} else {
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

	/**
	 * 根据用户id查找用户视频列表
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param isClear
	 */
	private void findVideoByUser(int pageIndex, int pageSize, final boolean isClear) {
		showProgressDialog("");
		// The query sends the viewer's id, the target user mUserId, mVideoId and the page; the
		// pageIndex parameter hides the field of the same name.
		Api.findVideoByUser(user.getId(), mUserId, mVideoId, pageIndex, pageSize, new ApiResponseHandler(this) {

			@Override
			public void onSuccess(ApiResponse response) {
				if (response.getResult() == 0) {
					List<VideoBean> mVideoList = JSONArray.parseArray(response.getMessage(), VideoBean.class);
					if (mVideoList != null && mVideoList.size() > 0) {
						// When isClear is true the new page replaces the list; when it is false
						// the page is appended.
						mAdapter.append(mVideoList, isClear);
						mAdapter.notifyDataSetChanged();
						// The field advances only when a page returns videos; after page 1 loads,
						// pageIndex is 2, so the next pull-up asks for page 2.
						VideoListActivity.this.pageIndex += 1;
					} else {
						// An empty first page clears the old rows, while an empty later page keeps
						// the rows already shown and only reports that there is no more.
						if (VideoListActivity.this.pageIndex == 1) {
							mAdapter.clearData();
							mAdapter.notifyDataSetChanged();
						}
						UIUtils.showToastShort(R.string.no_more);
					}
				} else {
					UIUtils.showToastLong(response.getMessage());
				}
			}

			@Override
			public void onFinish() {
				// Runs whether the request succeeds or fails, so the pull spinner and the progress
				// dialog always close.
				mListView.onRefreshComplete();
				dimissDialog();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down starts again from page 1 and replaces the list.
		pageIndex = 1;
		findVideoByUser(pageIndex, 10, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up asks for the page after the last one that returned data and appends it.
		findVideoByUser(pageIndex, 10, false);
	}

	/**
	 * Inherited 继承
	 */
	@Override
	protected Class<? extends Activity> getAbsClass() {
		// Gives the base activity this concrete class.
		return VideoListActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		// Gives the base activity this instance, which the listeners and API handlers above use as
		// their context.
		return this;
	}

}
