/*
 * Shows one video post with its comment thread, and lets the signed-in user play, share, like and
 * chat about it, and add, reply to or delete comments. The post arrives in the launching Intent
 * either as a VideoBean, converted by cloneVideoBean, or as an ArticleVideoBean, and is kept in
 * mVideoBean. setupView fills a list header from it, and populateData loads comments into a
 * CommonAdapter below that header. A successful like, add or delete bumps the matching count in
 * mVideoBean and its header label, and posts an EventArticleMsg with the launch position and the
 * updated bean on the default EventBus; adds and deletes then reload the whole comment list.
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

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.adapter.CommonAdapter;
import com.dallevio.travelbank.adapter.ViewHolder;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.ArticleCommentBean;
import com.dallevio.travelbank.bean.ArticleVideoBean;
import com.dallevio.travelbank.bean.EventArticleMsg;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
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

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 圈子详情页面
 */

public class ArticleDetailActivity extends AbstractActivity {

    /**
     * Pulling is disabled in setListener, so this list is filled only by getArticleCommentList.
     */
    private PullToRefreshListView mListView;
    private View mHeaderView;
    private ImageView ivBack, ivUser;

    private ImageView ivVideoPlay, ivVideoChat, ivVideoShare;
    private TextView tvVideoLike, tvVideoComment;

    private EditText etComment;
    private TextView tvSendComment;

    /**
     * Holds the latest parsed server list; reply and delete index into it using the comment
     * position computed in the item click handler, so its order must match the adapter's rows.
     */
    private List<ArticleCommentBean> mCommentList;
    private CommonAdapter<ArticleCommentBean> mCommentAdapater;
    /**
     * Built in setListener and handed to every InvitationDialog opened from a comment row.
     */
    private InvitationDialog.CommentChoiceListener mCommentListener;

    /**
     * Working copy of the post; its counts are changed locally after successful actions and sent
     * out in EventArticleMsg.
     */
    private ArticleVideoBean mVideoBean;

    /**
     * Set from MDKApplication in populateData; its id is sent with likes, comments and deletes and
     * used for the delete ownership check.
     */
    private UserAccountInfo userInfo;
    /**
     * Row index of this post in the launching screen, echoed back in every EventArticleMsg; -1
     * when the extra is absent.
     */
    private int mPosition;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ArticleDetailActivity.class;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        mPosition = bundle.getInt("position",-1);
        // Two bean types are accepted: a VideoBean is converted field by field, and anything else
        // is cast straight to ArticleVideoBean. setupView reads mVideoBean, so this must run
        // before it.
        Serializable object = bundle.getSerializable("videoBean");
        if(object instanceof VideoBean){
            VideoBean videoBean = (VideoBean) object;
            mVideoBean = cloneVideoBean(videoBean);
        }else{
            mVideoBean = (ArticleVideoBean) object;
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        ivBack = (ImageView) findViewById(R.id.head_back);
        ivUser = (ImageView) findViewById(R.id.head_user);

        // The header is inflated separately and added to the list, so it scrolls with the comments
        // and takes a list position ahead of them.
        mHeaderView = UIUtils.inflate(R.layout.activity_article_detail_header);

        ImageView ivVideoBg = (ImageView) mHeaderView.findViewById(R.id.videoBg);
        TextView tvVideoDate = (TextView) mHeaderView.findViewById(R.id.videoDate);
        TextView tvPlayAmount = (TextView) mHeaderView.findViewById(R.id.videoPlayAmount);
        ivVideoPlay = (ImageView) mHeaderView.findViewById(R.id.videoPlay);
        ivVideoChat = (ImageView) mHeaderView.findViewById(R.id.videoChat);
        tvVideoLike = (TextView) mHeaderView.findViewById(R.id.videoLike);
        tvVideoComment = (TextView) mHeaderView.findViewById(R.id.videoComment);
        ivVideoShare = (ImageView) mHeaderView.findViewById(R.id.videoShare);
        TextView tvVideoLabel = (TextView) mHeaderView.findViewById(R.id.videoLabel);

        ImageUtils.loadImage(ivVideoBg, mVideoBean.getImageurl());
        // addDate is in seconds; the L suffix forces long multiplication, so 1,500,000,000 s
        // becomes 1,500,000,000,000 ms without int overflow.
        tvVideoDate.setText(DateUtils.date2yyyyMMdd(new Date(mVideoBean.getAddDate() * 1000L)));
        tvPlayAmount.setText(String.valueOf(mVideoBean.getPlaycount()));
        tvVideoComment.setText(String.valueOf(mVideoBean.getCommentcount()));
        tvVideoLike.setText(String.valueOf(mVideoBean.getLikecount()));
        tvVideoLabel.setText(String.valueOf(mVideoBean.getLabel()));

        mListView = (PullToRefreshListView) findViewById(R.id.article_listview);
        mListView.getRefreshableView().addHeaderView(mHeaderView);

        etComment = (EditText) findViewById(R.id.invitation_detail_comment);
        tvSendComment = (TextView)findViewById(R.id.invitation_detail_send);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonSize(findViewById(R.id.head_layout),0,128);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Pull-to-refresh is off; the list reloads only after an add or delete.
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
                // The post author's user id is sent to the profile screen under the key
                // comment_id.
                bundle.putInt("comment_id",mVideoBean.getUserid());
                ActivityUtils.jumpTo(getAbsActvity(), UserInformationActivity.class,false,bundle);
            }
        });

        ivVideoPlay.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getAbsActvity(),VideoViewActivity.class);
                intent.putExtra("videoName",mVideoBean.getVideourl());
                intent.putExtra("video_id",mVideoBean.getId());
                startActivity(intent);
            }
        });

        ivVideoChat.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // Opens a one-to-one RongIM conversation with the post author, whose numeric id is
                // passed as a string.
                RongIM.getInstance().startPrivateChat(getAbsActvity(), String.valueOf(mVideoBean.getUserid()), "旅行");
            }
        });

        ivVideoShare.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The share content is the post's location, label and image, plus a share page URL
                // built from the post id.
                SharedDialog mDialog = new SharedDialog(
                        getAbsActvity(),
                        mVideoBean.getVideoLocation(),
                        mVideoBean.getLabel(),
                        mVideoBean.getImageurl(),
                        "http://app.example/h5/share/video?type=1&videoId="+mVideoBean.getId());
                mDialog.show();
            }
        });

        tvVideoLike.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                likeVideo();
            }
        });

        // 回复和删除评论事件
        mCommentListener = new InvitationDialog.CommentChoiceListener() {

            // A reply is posted as an ordinary comment whose text is prefixed with the current
            // user's name, 回复 and the replied-to user's name, giving a nested look in a flat list.
            @Override
            public void onReplyClick(int position) {
                CommentDialog mDialog = new CommentDialog(getAbsActvity());
                // The bean is captured as final so the dialog callback, which fires later, can
                // still name the replied-to user.
                final ArticleCommentBean bean = mCommentList.get(position);
                mDialog.setOnCommentListener(new CommentDialog.CommentListener() {
                    @Override
                    public void onNumberClick(String etString) {
                        addComment(userInfo.getUsername() + " 回复 "
                                + bean.getUsername() + ": " + etString);
                    }
                });
                mDialog.show();

            }

            @Override
            public void onDelClick(int position) {
                // Ownership is checked inside delComment before any request is sent.
                delComment(mCommentList.get(position));
            }
        };

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two list rows come before the first comment, so position 2 maps to comment 0,
                // and clicks on positions 0 and 1 are ignored.
                if (position - 2 >= 0) {
                    InvitationDialog dialog = new InvitationDialog(getAbsActvity(),
                            position - 2);
                    dialog.setOnCommentChoiceListener(mCommentListener);
                    dialog.show();
                }
            }
        });

        tvSendComment.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The raw field text is validated in addComment; the keyboard is hidden whether or
                // not the send succeeds.
                addComment(etComment.getText().toString());
                UIUtils.hideSoftInput(getAbsActvity(),etComment);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        // userInfo must be set before any click handler that reads it runs.
        userInfo = MDKApplication.userInfo;
        // The adapter must exist before getArticleCommentList runs, because its callback writes
        // into it.
        initAdapter();
        getArticleCommentList();
    }

    /**
     * Copies the fields this screen uses from a VideoBean, mapping videourl2 to videourl,
     * cmmtCount to commentcount and upcount to likecount; fields not set here keep
     * ArticleVideoBean's defaults.
     */
    private ArticleVideoBean cloneVideoBean(VideoBean videoBean){
        ArticleVideoBean aVideoBean = new ArticleVideoBean();
        aVideoBean.setId(videoBean.getId());
        aVideoBean.setUserid(videoBean.getUserid());
        aVideoBean.setImageurl(videoBean.getImageurl());
        aVideoBean.setVideourl(videoBean.getVideourl2());
        aVideoBean.setLabel(videoBean.getLabel());
        aVideoBean.setVideoLocation(videoBean.getVideoLocation());
        aVideoBean.setCommentcount(videoBean.getCmmtCount());
        aVideoBean.setLikecount(videoBean.getUpcount());
        aVideoBean.setAddDate(videoBean.getAddDate());
        return aVideoBean;
    }

    /**
     * 获取圈子评论
     */
    private void getArticleCommentList() {
        // Fetches the whole thread for the post id. A non-zero result shows the server message,
        // while on result 0 the message field carries the JSON array of comments.
        showProgressDialog(R.string.loading);
        Api.getArticleCommentList(mVideoBean.getId(), new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.getResult() != 0) {
                    UIUtils.showToastShort(response.getMessage());
                } else {
                    mCommentList = JSON.parseArray(response.getMessage(), ArticleCommentBean.class);
                    // A null or empty parse clears the adapter, so deleting the last comment
                    // empties the list, and tells the user there is nothing more.
                    if (mCommentList == null || mCommentList.size() == 0) {
                        UIUtils.showToastShort(UIUtils.getString(R.string.no_more));
                        mCommentAdapater.clearData();
                    } else {
                        mCommentAdapater.append(mCommentList, true);
                        mCommentAdapater.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFinish() {
                // Closes the progress dialog after both success and failure.
                dimissDialog();
            }
        });
    }

    private void initAdapter() {
        // Starts with null data; rows are supplied later by getArticleCommentList.
        mCommentAdapater = new CommonAdapter<ArticleCommentBean>(this, null, R.layout.item_article_detail_comment) {
            @Override
            public void convert(ViewHolder helper, final ArticleCommentBean item, int position) {
                CustomHead ivAvatar = helper.getView(R.id.item_detail_userAvatar);
                TextView tvDate = helper.getView(R.id.item_detail_date);
                TextView tvName = helper.getView(R.id.item_detail_uname);
                TextView tvContent = helper.getView(R.id.item_detail_content);

                LayoutUtil.formatCommonSize(ivAvatar.getHeadView(),90,90);
                ivAvatar.setHeadBg(R.drawable.img_user_bg3);

                ImageUtils.loadImage(ivAvatar.getHeadImg(), item.getUserAvatar());
                // Uses the same seconds-to-milliseconds conversion as the header date.
                tvDate.setText(DateUtils.date2yyyyMMdd(new Date(item.getAddDate() * 1000L)));
                // Names and content are stored in the form encodeUnicode produces, which is how
                // addComment sends them, so they are decoded for display.
                tvName.setText(EncoderUtils.decodeUnicode(item.getUsername()));
                tvContent.setText(EncoderUtils.decodeUnicode(item.getContent()));
            }
        };
        mListView.setAdapter(mCommentAdapater);
    }

    /**
     * 视频点赞
     */
    private void likeVideo(){
        showProgressDialog(R.string.loading);
        // Likes the post as the current user; the server message is shown for every response,
        // success or not.
        Api.likeArticleVideo(userInfo.getId(), mVideoBean.getId(), new ApiResponseHandler(this) {
            @Override
            public void onSuccess(ApiResponse response) {
                UIUtils.showToastLong(response.getMessage());
                if (response.getResult() == 0) {
                    // The like count is bumped locally by one instead of being refetched, so 12
                    // shows as 13 after a successful like.
                    mVideoBean.setLikecount(mVideoBean.getLikecount()+1);
                    tvVideoLike.setText(String.valueOf(mVideoBean.getLikecount()));

                    // Lets any subscriber update the row at mPosition with the new counts.
                    EventBus.getDefault().post(new EventArticleMsg(mPosition,mVideoBean));

                }
            }
            @Override
            public void onFinish() {
                dimissDialog();
            }
        });
    }

    /**
     * 发表评论，楼中楼效果
     *
     * @param comment
     */
    private void addComment(String comment) {
        // Empty input stops here with a toast and sends no request.
        if (StringUtils.isEmpty(comment)) {
            UIUtils.showToastShort("输入内容不能为空");
        } else {
            showProgressDialog("");
            // The text is Unicode-encoded before sending, matching the decode in the adapter.
            Api.addArticleComment(mVideoBean.getId(), userInfo.getId(),
                    EncoderUtils.encodeUnicode(comment), new ApiResponseHandler(this) {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.getResult() == 0) {
                        // The input box is cleared only on success, so text from a failed send
                        // stays and can be resent.
                        etComment.setText("");
                        mVideoBean.setCommentcount(mVideoBean.getCommentcount()+1);
                        tvVideoComment.setText(String.valueOf(mVideoBean.getCommentcount()));

                        EventBus.getDefault().post(new EventArticleMsg(mPosition,mVideoBean));
                        // Reloads the full list so the new comment appears as the server returns
                        // it.
                        getArticleCommentList();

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
    }

    /**
     * 删除评论
     *
     * @param mCommentBean
     */
    private void delComment(final ArticleCommentBean mCommentBean) {
        // Only the author may delete: if the comment's user id differs from the current user's, a
        // toast is shown and no request is sent.
        if (userInfo.getId() != mCommentBean.getUserId()) {
            UIUtils.showToastShort("该评论不是你发送的，暂不能删除该评论。");
        } else {
            showProgressDialog(R.string.loading);
            Api.delArticleComment(mCommentBean.getId(), userInfo.getId(), new ApiResponseHandler(this) {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.getResult() == 0) {
                        // The count drops by one, for example from 5 to 4, and the list is
                        // refetched; an empty result clears the adapter.
                        mVideoBean.setCommentcount(mVideoBean.getCommentcount()-1);
                        tvVideoComment.setText(String.valueOf(mVideoBean.getCommentcount()));

                        EventBus.getDefault().post(new EventArticleMsg(mPosition,mVideoBean));
                        getArticleCommentList();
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
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        // The listeners use this as the Activity context, because inside them this refers to the
        // anonymous class.
        return ArticleDetailActivity.this;
    }
}
