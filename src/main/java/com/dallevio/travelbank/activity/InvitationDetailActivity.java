/*
 * Shows one invitation post and its comment thread in a single list, with the post itself as the
 * list's header row and one comment per row below it. populateData reads the invitation id from
 * the launching Intent, then asks the server for the post detail, whether a comment has already
 * been adopted, and the first page of comments. The post detail fills the header and sets the
 * share fields and poster id. Liking, commenting, replying, deleting and adopting all use those
 * fields and the signed-in user's id. Each successful comment change reloads page 1 with clearing.
 * A long press on an image saves it to the public Pictures folder and registers it with the media
 * store.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiHttpClient;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.Article;
import com.dallevio.travelbank.bean.Comment;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.dialog.CommentDialog;
import com.dallevio.travelbank.dialog.CommonDialog;
import com.dallevio.travelbank.dialog.InvitationDialog;
import com.dallevio.travelbank.dialog.SharedDialog;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.BitmapUtil;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.DateUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.LogicUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.MyTextWatcher;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.AlignTextView;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.HomePicView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: InvitationDetailActivity.java
 * @Description: 邀请函详情
 */
public class InvitationDetailActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private String tag = InvitationDetailActivity.class.getSimpleName();
	private ImageButton ibBack;
	private TextView tvTitle;

	/**
	 * Inflated separately and added as a list header in formatViews, so the post body scrolls
	 * together with the comments beneath it.
	 */
	private View headerView;
	private FrameLayout pic;
	private AlignTextView tvContent;
	private TextView articleType;

	private RelativeLayout bottomLayout;
	private ImageView ivRight1;
	private ImageView ivRight2;
	private ImageView ivRight3;
	private ImageView ivRight4;

	private TextView tvPingLun;
	private TextView tvGuanZhu;
	private TextView tvJiangLi;

	private ImageView ivLeft;
	private TextView tvLocation;
	private TextView tvDelete;

	private LinearLayout llBottomLayout;
	private EditText etComment;
	private TextView btnSend;

	/**
	 * Page number passed to the comment request; reset to 1 whenever the list is rebuilt from
	 * scratch.
	 */
	private int pageIndex = 1;
	private PullToRefreshListView mPullToListView;
	private CommonAdapter<Comment> mCommentAdapter;

	/**
	 * Set from the launching Intent only when the id extra is present and not -1; otherwise it
	 * keeps its default 0 and the requests are sent with 0.
	 */
	private int invitationId;
	/**
	 * User id of the post's author, filled by formatData from the detail response; it stays 0
	 * until that response arrives. The delete and adopt checks compare against it.
	 */
	private int sendInvitationId;
	/**
	 * Signed-in user taken from MDKApplication.userInfo in populateData; every like, comment and
	 * permission check reads getId() from it.
	 */
	private UserAccountInfo user;
	/**
	 * True once the server reports an adopted comment for this post, or after this screen adopts
	 * one; it blocks a second adoption.
	 */
	private boolean isAccept;
	/**
	 * Share title, text and image are null until formatData runs, so the share dialog opened
	 * before the detail loads gets nulls.
	 */
	private String mShareTitle;
	private String mShareContent;
	private String mShareImageUrl;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_invitation_detail;
	}

	@Override
	protected void setupView() {
		super.setupView();
		ibBack = (ImageButton) findViewById(R.id.invitation_back);
		tvTitle = (TextView) findViewById(R.id.invitation_title);

		// The header views below are looked up on headerView, not on the activity, because they
		// belong to the inflated header layout.
		headerView = UIUtils.inflate(R.layout.activity_invitation_detail_header);
		pic = (FrameLayout) headerView.findViewById(R.id.invitation_detail_pic);
		tvContent = (AlignTextView) headerView.findViewById(R.id.invitation_detail_content);
		articleType = (TextView) headerView.findViewById(R.id.invitation_detail_type);

		bottomLayout 	= (RelativeLayout) headerView.findViewById(R.id.invitation_detail_bottom_layout);
		ivRight1 		= (ImageView) headerView.findViewById(R.id.invitation_detail_right1);
		ivRight2 		= (ImageView) headerView.findViewById(R.id.invitation_detail_right2);
		ivRight3 		= (ImageView) headerView.findViewById(R.id.invitation_detail_right3);
		ivRight4 		= (ImageView) headerView.findViewById(R.id.invitation_detail_right4);
		tvPingLun 		= (TextView) headerView.findViewById(R.id.invitation_detail_pinglun);
		tvGuanZhu 		= (TextView) headerView.findViewById(R.id.invitation_detail_guanzhu);
		tvJiangLi 		= (TextView) headerView.findViewById(R.id.invitation_detail_jiangli);
		ivLeft 			= (ImageView) headerView.findViewById(R.id.invitation_detail_left);
		tvLocation 		= (TextView) headerView.findViewById(R.id.invitation_detail_location);
		tvDelete 		= (TextView) headerView.findViewById(R.id.invitation_detail_delete);

		// The comment input bar belongs to the activity layout itself, so it stays fixed outside
		// the scrolling list.
		llBottomLayout = (LinearLayout) findViewById(R.id.invitation_detail_bottom_layout);
		etComment = (EditText) findViewById(R.id.invitation_detail_comment);
		btnSend = (TextView) findViewById(R.id.invitation_detail_send);
		mPullToListView = (PullToRefreshListView) findViewById(R.id.pullToListview);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonSize(findViewById(R.id.invitation_header_layout), 0, 128);
		LayoutUtil.formatCommonPadding(ibBack, 86, 0, 76, 0);
		LayoutUtil.formatCommonMargin(tvTitle, 37, 0, 53, 36);

		LayoutUtil.formatCommonMargin(pic, 34, 0, 34, 24);
		LayoutUtil.formatCommonMargin(bottomLayout, 0, 40, 0, 48);
		LayoutUtil.formatCommonSize(articleType, 75, 33);
		LayoutUtil.formatCommonMargin(articleType, 34, 0, 34, 0);
		LayoutUtil.formatCommonMargin(tvContent, 34, 0, 34, 0);
		LayoutUtil.formatCommonMargin(ivRight1, 61, 0, 34, 0);
		LayoutUtil.formatCommonMargin(ivRight2, 60, 0, 0, 0);
		LayoutUtil.formatCommonMargin(ivRight3, 58, 0, 0, 0);
		LayoutUtil.formatCommonMargin(ivLeft, 40, 0, 0, 0);
		LayoutUtil.formatCommonMargin(tvPingLun, 10, 0, 0, 0);
		LayoutUtil.formatCommonMargin(tvGuanZhu, 10, 0, 0, 0);
		LayoutUtil.formatCommonMargin(tvJiangLi, 10, 0, 0, 0);
		LayoutUtil.formatCommonMargin(tvLocation, 10, 0, 0, 0);
		LayoutUtil.formatCommonPadding(tvDelete, 37, 20, 0, 20);
		LayoutUtil.formatCompoundDrawablesRight(tvDelete, R.drawable.invitation_delete, 40, 40, 20);

		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_30);
		articleType.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_24);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_26);
		tvPingLun.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);
		tvGuanZhu.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);
		tvJiangLi.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);
		tvLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);
		tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_30);

		// Adding the header before the adapter is set in initCommentAdpater keeps the post as the
		// first row of the list.
		mPullToListView.getRefreshableView().addHeaderView(headerView);
		mPullToListView.setOnRefreshListener(this);
		LayoutUtil.formatListView(mPullToListView);
		// Mode DISABLED turns off both pull gestures, so comment loads come from populateData and
		// from the handlers that reload page 1.
		mPullToListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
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
		
		ivRight3.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// The progress dialog is closed in mDianZanHandler.onFinish, whether the like
				// succeeds or fails.
				showProgressDialog(R.string.loading);
				Api.dianZanForInvitation(user.getId(), invitationId, mDianZanHandler);
			}
		});
		
		ivRight1.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				UIUtils.showToastShort(R.string.share_tips);
				// Uses whatever share title, text and image formatData last stored; the last
				// argument is always an empty string.
				SharedDialog mDialog = new SharedDialog(getAbsActvity(), mShareTitle, mShareContent, mShareImageUrl, "");
				mDialog.show();
			}
		});
		
		tvDelete.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Only the post's author may delete it; sendInvitationId is 0 until the detail
				// loads, so the check fails before that for any real user id.
				if (sendInvitationId == user.getId()) {
					delInvitationDetail(invitationId);
				} else {
					UIUtils.showToastShort("该帖子不是你发送的，暂不能删除该帖子。");
				}
			}
		});
		
		etComment.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text is left-aligned while typing and centred when the field is empty, so the
                // placeholder sits in the middle.
                if (s.toString().length() > 0) {
                    etComment.setGravity(Gravity.START);
                } else {
                    etComment.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });
		
		btnSend.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Sends the typed text, then hides the keyboard whether or not the send passed
				// validation.
				commentForInvitation();
				UIUtils.hideSoftInput(getAbsActvity(), llBottomLayout);
			}
		});
		
		// 评论（可回复、删除）
		mPullToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The first two list positions are not comments (one of them is headerView), so
            	// position 2 maps to comment index 0 and smaller positions are ignored.
            	if (position - 2 >= 0) {	// position为从0开始的
            		InvitationDialog dialog = new InvitationDialog(getAbsActvity(), position - 2);
            		dialog.setOnCommentChoiceListener(mCommentListener);
            		dialog.show();
				}
            }
        });  
		
		// Assigned here and read in the item click above only when a row is tapped, so the field
		// is set before any dialog can use it.
		mCommentListener = new InvitationDialog.CommentChoiceListener() {
			@Override
			public void onReplyClick(int position) {
				CommentDialog mDialog = new CommentDialog(getAbsActvity());
				// The index comes from the row position minus 2 and is looked up in mCommentList,
				// which holds the most recently fetched page of comments.
				final Comment comment = mCommentList.get(position);
				mDialog.setOnCommentListener(new CommentDialog.CommentListener() {
					@Override
					public void onNumberClick(String etString) {
						// A reply is sent as an ordinary comment whose text names both users, for
						// example "me 回复 you: hi"; it goes through the overload that skips the
						// empty-text check.
						commentForInvitation(MDKApplication.userInfo.getUsername() + " 回复 " + comment.getUsername() + ": " + etString);
					}
				});
				mDialog.show();
			}

			@Override
			public void onDelClick(int position) {
				// delComment itself refuses comments written by another user.
				delComment(mCommentList.get(position));
			}
		};
	}

	/**
	 * Choice callback handed to each InvitationDialog; it maps the reply and delete choices to the
	 * comment at the chosen index.
	 */
	private InvitationDialog.CommentChoiceListener mCommentListener;
	@Override
	protected void populateData() {
		super.populateData();
		// Read before any request because every call below passes user.getId().
		user = MDKApplication.userInfo;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// -1 marks a missing id; the name falls back to "选广场" and is Unicode-decoded before
			// being shown.
			int invitation_id = bundle.getInt("invitation_id", -1);
			String invitation_name = bundle.getString("invitation_name", "选广场");
			Logger.d(tag, "invitation_id---" + invitation_id);
			if (invitation_id == -1) {
				UIUtils.showToastShort(R.string.get_id_failed);
			} else {
				showProgressDialog(R.string.loading);
				invitationId = invitation_id;
				tvTitle.setText(EncoderUtils.decodeUnicode(invitation_name));
				Api.getInvitationDetail(invitationId, user.getId(), mDetailHandler);
			}
		}
		// Runs even when no usable id arrived; then invitationId is still 0 and the status is
		// asked for id 0.
		isAcceptForInvitation();
		
		// The adapter must exist before getCommentForInvitation, whose success handler appends to
		// it.
		initCommentAdpater();
		getCommentForInvitation(pageIndex, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels in-flight HTTP requests tied to this activity; nothing in this class restarts
		// them when the screen resumes.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	private void initCommentAdpater() {
		// Starts with no data; rows arrive through append in getCommentForInvitation.
		mCommentAdapter = new CommonAdapter<Comment>(this, null, R.layout.item_inviation_comment) {
			@Override
			public void convert(ViewHolder helper, final Comment item, int position) {
				final CustomHead ivUserAvater = helper.getView(R.id.item_invitation_detail_userAvatar);
				final ImageView ivAdopt = helper.getView(R.id.adopt_take);
				TextView tvUname = helper.getView(R.id.item_invitation_detail_uname);
				TextView tvDate = helper.getView(R.id.item_invitation_detail_date);
				TextView tvContent = helper.getView(R.id.item_invitation_detail_content);
				
				ivUserAvater.setHeadBg(R.drawable.img_user_bg5);
				LayoutUtil.formatCommonSize(ivUserAvater.getHeadView(), 60, 60);
				LayoutUtil.formatCommonMargin(ivUserAvater, 37, 29, 37, 25);
				LayoutUtil.formatCommonMargin(tvContent, 37, 0, 31, 28);
				
				ImageUtils.loadImage(ivUserAvater.getHeadImg(), item.getHeadPic());
				tvUname.setText(EncoderUtils.decodeUnicode(item.getUsername()));
				// The server date is in seconds; multiplying by 1000L as a long avoids int
				// overflow, for example 2,000,000,000 seconds becomes 2,000,000,000,000 ms.
				tvDate.setText(DateUtils.date2String(item.getCmmtDate() * 1000L, " --- yyyy.MM.dd"));
				tvContent.setText(EncoderUtils.decodeUnicode(item.getContent()));
				
				// 是否已采纳
				if (item.getAccept() == 1) {
					// 已采纳
					ivAdopt.setImageResource(R.drawable.img_accept);
					// getAccept() == 1 marks the adopted comment; the two icons get different
					// right margins, 10 for adopted and 25 otherwise.
					LayoutUtil.formatCommonMargin(ivAdopt, 0, 29, 10, 0);
				} else {
					// 未采纳
					ivAdopt.setImageResource(R.drawable.img_accept_not);
					LayoutUtil.formatCommonMargin(ivAdopt, 0, 29, 25, 0);
				}
				
				// Listeners are set again on every bind because rows are recycled, so each click
				// must capture the item bound this time.
				ivUserAvater.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						Bundle bundle = new Bundle();
						bundle.putInt("comment_id", item.getUserId());
						ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class,
								false, bundle);
					}
				});
				ivAdopt.setOnClickListener(new MyOnClickListener() {
					@Override
					public void onClick() {
						// Three cases: the author with nothing adopted yet adopts this comment, a
						// non-author is refused, and the author of an already-adopted post is told
						// so.
						if (!isAccept && sendInvitationId == user.getId()) {
							setAcceptForInvitation(item.getCmmtId());
						} else if (sendInvitationId != user.getId()) {
							UIUtils.showToastShort("该帖不是您发布的，暂不能采纳评论");
						} else {
							UIUtils.showToastShort("该帖子已采纳过评论");
						}
					}
				});
			}
		};
		mPullToListView.setAdapter(mCommentAdapter);
	}

	// 删除帖子
	private void delInvitationDetail(int articleId) {
		// The dialog shown here is dismissed in onFinish, after success or failure.
		showProgressDialog(R.string.loading);
		Api.delInvitationDetail(articleId, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				UIUtils.showToastShort(apiResponse.getMessage());
				if (apiResponse.getResult() == 0) {
					// On result 0 the is_from_city flag is written before the screen closes.
					CacheUtils.putBoolean(getAbsActvity(), "is_from_city", true);
					finish();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dimissDialog();
			}
		});
	}

	// 删除评论
	private void delComment(final Comment comment) {
		// Only the comment's own author may delete it; the request sends that author's id with the
		// comment id.
		if (MDKApplication.userInfo.getId() != comment.getUserId()) {
			UIUtils.showToastShort("该评论不是你发送的，暂不能删除该评论。");
		} else {
			showProgressDialog(R.string.loading);
			Api.delComment(comment.getUserId(), comment.getCmmtId(), new ApiResponseHandler(this) {
				@Override
				public void onSuccess(ApiResponse apiResponse) {
					UIUtils.showToastShort(apiResponse.getMessage());
					if (apiResponse.getResult() == 0) {
						// After a delete the thread is rebuilt from page 1 with clearing, so the
						// removed row disappears.
						pageIndex = 1;
						getCommentForInvitation(pageIndex, true);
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

	// 获取评论列表
	private void getCommentForInvitation(int page, final boolean isClear) {
		// Both the progress dialog and the pull-to-refresh spinner are closed in onFinish, on
		// success or failure.
		showProgressDialog(R.string.loading);
		Api.getCommentForInvitation(invitationId, page, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() != 0) {
					UIUtils.showToastShort(apiResponse.getMessage());
				} else {
					// On result 0 the message field holds a JSON array of comments; mCommentList
					// is replaced with this page only.
					mCommentList = JSON.parseArray(apiResponse.getMessage(), Comment.class);
					// isClear is passed to the adapter's append: true for a fresh load, false for
					// a following page.
					mCommentAdapter.append(mCommentList, isClear);
					mCommentAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFinish() {
				mPullToListView.onRefreshComplete();
				dimissDialog();
			}
		});
	}

	// 采纳（单条评论）并更新订单
	private void setAcceptForInvitation(int commentId) {
		// Adoption needs no progress dialog; on failure the server message is shown.
		Api.setAcceptForInvitation(commentId, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() == 0) {
					// Marks the post as adopted locally at once so the adopt button refuses
					// further clicks without another status query.
					isAccept = true;
					// The success message is forwarded unchanged as the order payload; the
					// update's response is not checked.
					updateOrder(apiResponse.getMessage());
					getCommentForInvitation(1, true);
				} else {
					UIUtils.showToastShort(apiResponse.getMessage());
				}
			}
		});
	}

	// 更新订单
	protected void updateOrder(String order) {
		// Sends the order string from a successful adoption; the empty onSuccess means the reply
		// is ignored.
		Api.updateOrder(order, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) { }
		});
	}

	// 该邀请函或悬赏是否已采纳过评论
	private void isAcceptForInvitation() {
		// The message of a successful reply is parsed as an integer; 1 means a comment is already
		// adopted and any other value means none is.
		Api.isAcceptForInvitation(invitationId, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() == 0) {
					if (Integer.parseInt(apiResponse.getMessage()) == 1) {
						isAccept = true;
					} else {
						isAccept = false;
					}
				} else {
					UIUtils.showToastShort(apiResponse.getMessage());
				}
			}
		});
	}

	private void commentForInvitation(String content) {
		// Reply text is only checked for emoji; the surrounding username prefix means it is never
		// empty.
		if (LogicUtils.isEmoji(content)) {
			UIUtils.showToastShort("暂不支持表情输入");
		} else {
			Api.commentForInvitation(content, user.getId(), invitationId, mCommentHandler);
		}
	}

	private void commentForInvitation() {
		String content = etComment.getText().toString();
		// Empty text and emoji are both rejected before sending; the field is cleared only when
		// the request is actually sent.
		if (StringUtils.isEmpty(content)) {
			UIUtils.showToastShort("输入内容不能为空");
		} else if (LogicUtils.isEmoji(content)){
			UIUtils.showToastShort("暂不支持表情输入");
		} else {
			Api.commentForInvitation(content, user.getId(), invitationId, mCommentHandler);
			// Cleared right after sending, before the response arrives, so a failed send loses the
			// typed text.
			etComment.setText("");
		}
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return InvitationDetailActivity.class;
	}

	/**
	 * Last comment page parsed in getCommentForInvitation; the reply and delete choices index into
	 * it.
	 */
	private List<Comment> mCommentList;
	
	/**
	 * Handles the post detail: a nonzero result shows the server message; otherwise the message is
	 * parsed as an Article and shown by formatData.
	 */
	private final ApiResponseHandler mDetailHandler = new ApiResponseHandler(this) {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			if (apiResponse.getResult() != 0) {
				UIUtils.showToastShort(apiResponse.getMessage());
			} else {
				// A null parse result, for example from an empty message, shows the
				// server_data_null toast instead of filling the header.
				Article mArticle = JSONObject.parseObject(apiResponse.getMessage(), Article.class);
				if (mArticle == null) {
					UIUtils.showToastShort(R.string.server_data_null);
				} else {
					formatData(mArticle);
				}
			}
		}
		@Override
		public void onFinish() {
			dimissDialog();
		}
	};

	protected void formatData(Article mArticle) {
		// fileUrls is a comma-separated list; "a.jpg,b.jpg" gives two images, and the first one
		// becomes the share image.
		if (StringUtils.isNotEmpty(mArticle.getFileUrls())) {
			List<String> mDatas = new ArrayList<>();
			String[] strings = mArticle.getFileUrls().split(",");
			for (String string : strings) {
				mDatas.add(string);
			}
			HomePicView homePicView = new HomePicView(getAbsActvity());
			homePicView.setData(mDatas);
			homePicView.setOnImageClickListener(new MyImageLongClick(mDatas));
			
			pic.removeAllViews();
			pic.addView(homePicView.getRootView());
			// The list is never empty here: split on a non-empty string always yields at least one
			// element.
			mShareImageUrl = mDatas.get(0);
		} else { // 默认图片
			// A single empty URL makes HomePicView show its default picture; no long-press or
			// click listener is attached in this case.
			List<String> mDatas = new ArrayList<>();
			mDatas.add("");
			HomePicView homePicView = new HomePicView(getAbsActvity());
			homePicView.setData(mDatas);
			pic.removeAllViews();
			pic.addView(homePicView.getRootView());
			mShareImageUrl = "";
		}
		// The author id loaded here is what the delete and adopt permission checks compare
		// against.
		sendInvitationId = mArticle.getUserId();
		String type = mArticle.getTypeName();
		if (!StringUtils.isEmpty(type)) {
			// A two-character type such as "XY" is shown as "X Y"; other lengths are shown
			// unchanged, and the raw type becomes the share title.
			if (type.length() == 2) { // 兼顾空格处理
				articleType.setText(type.subSequence(0, 1) + " " + type.substring(1, 2));
			} else {
				articleType.setText(type);
			}
			mShareTitle = type;
		} else {
			articleType.setText("");
			mShareTitle = "";
		}
		// Four full-width spaces act as a first-line indent; the share text gets the content
		// without them.
		tvContent.setText("　　　　" + mArticle.getContent());
		mShareContent = mArticle.getContent();
		
		tvGuanZhu.setText(String.valueOf(mArticle.getLikeCount()));
		tvPingLun.setText(String.valueOf(mArticle.getCmmtCount()));
		tvLocation.setText(mArticle.getSquareName());
		
		// A non-empty isPraise means the current user has already liked the post, shown with the
		// focused icon.
		if (StringUtils.isEmpty(mArticle.getIsPraise())) {
			ivRight3.setImageResource(R.drawable.img_guanzhu_normal);
		} else {
			ivRight3.setImageResource(R.drawable.img_guanzhu_focused);
		}
		// Posts whose type contains "分享" hide the reward icon and amount; all others show the
		// reward prefixed with "￥".
		if (type != null && type.contains("分享")) { // 分享不可以打赏
			ivRight4.setVisibility(View.INVISIBLE);
			tvJiangLi.setVisibility(View.INVISIBLE);
		} else {
			ivRight4.setVisibility(View.VISIBLE);
			tvJiangLi.setVisibility(View.VISIBLE);
			tvJiangLi.setText("￥" + String.valueOf(mArticle.getRewardsMoney()));
		}
	}
	
	/**
	 * On result 0 the shown like count is increased by one by parsing the label text, with no
	 * reload from the server.
	 */
	private final ApiResponseHandler mDianZanHandler = new ApiResponseHandler(this) {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			UIUtils.showToastShort(apiResponse.getMessage());
			if (apiResponse.getResult() == 0) {
				// The label holds the number formatData wrote from getLikeCount, so parseInt reads
				// it back; a label changed to non-numeric text would throw here.
				tvGuanZhu.setText(String.valueOf((Integer.parseInt(tvGuanZhu.getText().toString()) + 1)));
				ivRight3.setImageResource(R.drawable.img_guanzhu_focused);
			}
		}
		@Override
		public void onFinish() {
			dimissDialog();
		}
	};

	/**
	 * Shared by both send paths; success reloads page 1 with clearing so the new comment appears.
	 */
	private final ApiResponseHandler mCommentHandler = new ApiResponseHandler(this) {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			if (apiResponse.getResult() == 0) {
				UIUtils.showToastShort(R.string.reply_success);
				// No progress dialog is opened for sending a comment, so there is none to dismiss
				// here.
				getCommentForInvitation(1, true);
			} else {
				UIUtils.showToastShort(R.string.reply_failed);
			}
		}
	};

	/**
	 * Connects the picture grid to the image actions: a tap opens the full-screen viewer at that
	 * index, and a long press asks whether to save the image.
	 */
	private class MyImageLongClick implements HomePicView.OnImageClickListener {
		private List<String> mDatas;
		
		public MyImageLongClick(List<String> mDatas) {
			this.mDatas = mDatas;
		}
		
		@Override
		public void onImageLongClick(final String url) {
			// After confirmation the dialog closes, a progress dialog opens and Glide loads the
			// URL as a Bitmap into the shared target field, which saves it.
			CommonDialog.createAlertDialog(getAbsActvity(), "确认要保存图片吗？", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showProgressDialog("");
							Glide.with(UIUtils.getContext())
							.load(url)
							.asBitmap()
							.into(target);
						}
					}).create().show();
		}
		
		
		@Override
		public void onImageClick(String url, int index) {
			Bundle bundle = new Bundle();
			// The cast holds because formatData always builds this list as an ArrayList.
			bundle.putStringArrayList("imageList", (ArrayList<String>) mDatas);
			bundle.putInt("position", index);
			ActivityUtils.jumpTo(getAbsActvity(), PhotoViewActivity.class, false, bundle);
		}
	}

	/**
	 * Shared Glide target: on success it writes the bitmap to Pictures/travel and registers it
	 * with the gallery; on failure it shows a toast. Both paths close the progress dialog.
	 */
	private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(){
		@Override
		public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
			// Creates the travel folder under the public Pictures directory the first time an
			// image is saved.
			File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "travel");
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
			
			// The second-resolution timestamp is the file name, so two saves within the same
			// second get the same name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			BitmapUtil.saveBitmap2file(bitmap, fileDir.getAbsolutePath(), timeStamp);
			// The path given to the gallery is the folder plus the timestamp plus ".JPEG", so it
			// must match the name saveBitmap2file writes.
			galleryAddPic(new File(fileDir.getAbsolutePath(), timeStamp + ".JPEG").getAbsolutePath());
			UIUtils.showToastShort("保存图片成功");
			dimissDialog();
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			UIUtils.showToastShort("保存图片失败");
			dimissDialog();
		}
	};

	private void galleryAddPic(String imagePath) {
		ContentValues values = new ContentValues();
	    // DATE_ADDED is stored in seconds, so milliseconds are divided by 1000, for example
	    // 1,700,000,000,000 ms becomes 1,700,000,000.
	    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
	    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
	    values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
	    ContentResolver cr = getContentResolver();
	    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    // Inserts a MediaStore row and also asks the media scanner to index the file, so the
	    // picture appears in gallery apps.
	    MediaScannerConnection.scanFile(this, new String[]{imagePath}, null, null);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down restarts at page 1 and replaces the list contents.
		pageIndex = 1;
		getCommentForInvitation(pageIndex, true);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up asks for the current pageIndex without clearing; the value of pageIndex is
		// left as it is here.
		getCommentForInvitation(pageIndex, false);
	}

}
