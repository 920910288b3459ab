/*
 * Shows a paged, pull-to-refresh list of articles for the square whose id is cached, with a
 * clickable header row, a frame animation on the square selector that replays on a timer, and a
 * bottom panel that animates between two heights. The base activity's hooks build the views, size
 * them and wire the listeners; populateData then creates the adapter, fades a hint image and loads
 * page 1. getArticle is the single loader: first loads and pull-downs clear the list and fetch
 * page 1, while pull-ups append the page held in pageIndex. articleList and the adapter's data are
 * filled together, so a row's adapter position also indexes articleList. onStart and onPause start
 * and stop the Handler loop through isPlay, and onPause also cancels this activity's HTTP
 * requests.
 */
package com.dallevio.travelbank.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.ResideMenuUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.HomePicView;
import com.dallevio.travelbank.view.ResideLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class Note: 游记(文章)列表页面
 */
public class ArticleListActivity extends AbstractActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * resideLayout hosts the side menu; linearLayout is the menu container inside it, refreshed by
     * ResideMenuUtils on every onStart.
     */
    private ResideLayout resideLayout;
    private LinearLayout linearLayout;
    private ImageButton ibHome;
    private ImageButton ibSearch;
    private ImageView ivSel;
    private TextView tvSquare;
    private ImageView ivAnimotion;
    private PullToRefreshListView mListView;

    /**
     * Next page number to request. It is reset to 1 before each clearing load and advanced only
     * when a page returns at least one article, so after an empty page the next pull-up asks for
     * that same page again.
     */
    private int pageIndex = 1;

    private CommonAdapter<Article> articleAdapater;
    /**
     * The articles on screen, in the same order as the adapter's data. It is rebuilt on a clearing
     * load and grown with each appended page, so item clicks and image clicks can look an article
     * up by position.
     */
    private List<Article> articleList;

    /**
     * Gates the Handler loop. It is true from onStart and false from onPause; while it is false, a
     * delivered message does nothing and schedules no next one, which ends the loop.
     */
    private boolean isPlay;
    /**
     * Delay in milliseconds between replays of the selector's frame animation, so one replay every
     * 10 seconds.
     */
    private int AUTO_PLAY_INTERVAL = 10000;

    private View headerView;

    /**
     * Bottom panel whose height clickTranslation animates between LayoutUtil.format(205) and
     * LayoutUtil.format(500).
     */
    private RelativeLayout ivBottomLayout;
    private ImageView ivButtonListBg;
    private ImageView ivButton;
    private ImageView ivDot;
    private ImageView ivSliding;
    private Button btnAsk;
    private Button btnShare;
    private Button btnOption;

    /**
     * Frame animation currently on ivSel; it is replaced on every Handler tick.
     */
    private AnimationDrawable animationDrawable;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_article;
    }

    @Override
    protected void getBundle() {
        super.getBundle();
    }

    @Override
    protected void setupView() {
        super.setupView();
        resideLayout = (ResideLayout) findViewById(R.id.reside_layout);
        linearLayout = (LinearLayout) resideLayout.findViewById(R.id.reside_menu_layout);
        ibHome = (ImageButton) findViewById(R.id.article_home);
        ibSearch = (ImageButton) findViewById(R.id.article_search);
        ivSel = (ImageView) findViewById(R.id.article_imageView1);
        tvSquare = (TextView) findViewById(R.id.article_square_list);
        findViewById(R.id.article_line).setVisibility(View.GONE);
        ivAnimotion = (ImageView) findViewById(R.id.articlelist_animotion);
        mListView = (PullToRefreshListView) findViewById(R.id.article_listview);
        ivBottomLayout = (RelativeLayout) findViewById(R.id.articlelist_bottom_layout);
        ivButtonListBg = (ImageView) findViewById(R.id.articlelist_buttonlist_bg);
        ivButton = (ImageView) findViewById(R.id.articlelist_button);
        ivDot = (ImageView) findViewById(R.id.articlelist_dot);
        ivSliding = (ImageView) findViewById(R.id.articlelist_sliding);
        btnAsk = (Button) findViewById(R.id.articlelist_ask);
        btnShare = (Button) findViewById(R.id.articlelist_share);
        btnOption = (Button) findViewById(R.id.articlelist_option);
        // Inflated without a parent and added as a list header, so it scrolls with the articles
        // and shifts the list position of every article row.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.activity_article_header, null);
        mListView.getRefreshableView().addHeaderView(headerView);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        LayoutUtil.formatCommonSize(findViewById(R.id.article_header_layout),
                0, 128);
        LayoutUtil.formatCommonPadding(ibHome, 86, 0, 0, 33);
        LayoutUtil.formatCommonPadding(ibSearch, 80, 0, 0, 33);
        LayoutUtil.formatCommonTextView(tvSquare, 26, 0, 0);
        LayoutUtil.formatCommonMargin(tvSquare, 37, 0, 53, 36);
        LayoutUtil.formatCommonMargin(ivSel, 0, 0, 0, 13);
        LayoutUtil.formatCommonMargin(mListView, 0, 0, 0, 100);
        LayoutUtil.formatCommonMargin(ivAnimotion, 29, 0, 0, 397);
        LayoutUtil.formatCommonSize(ivBottomLayout, 720, 205);
        LayoutUtil.formatCommonMargin(findViewById(R.id.articlelist_buttonlist),
                0, 0, 0, 45);
        LayoutUtil.formatCommonMargin(
                findViewById(R.id.articlelist_bottom_bg), 0, 75, 0, 0);
        LayoutUtil.formatCommonMargin(ivButton, 0, 0, 0, 24);
        LayoutUtil.formatCommonMargin(ivDot, 110, 54, 0, 0);
        LayoutUtil.formatCommonMargin(ivSliding, 0, 72, 0, 0);
        LayoutUtil.formatCommonPadding(ivSliding, 29, 31, 29, 29);
        // The panel's tag holds its expanded state, and false means collapsed at 205.
        // clickTranslation unboxes this tag, so it has to be set here before any click arrives.
        ivBottomLayout.setTag(false);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // BOTH enables pull-down and pull-up; the listener set next routes them to
        // onPullDownToRefresh and onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.getRefreshableView().setFooterDividersEnabled(false);
        // The divider gap is the value 20 scaled by LayoutUtil.format.
        mListView.getRefreshableView().setDividerHeight(LayoutUtil.format(20));
        headerView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), GameActivity.class,
                        false);
            }
        });
        ibHome.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_main", true);
                ActivityUtils.jumpTo(getAbsActvity(), GuideActivity.class,
                        true, bundle);
            }
        });
        ibSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                UIUtils.showToastShort("功能暂未开通");
            }
        });
        ivDot.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), MapActivity3.class, true);
            }
        });
        ivButton.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // 开始动画
                clickTranslation();
            }
        });
        findViewById(R.id.articlelist_white_bg).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // 开始动画
                clickTranslation();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                Bundle bundle = new Bundle();
                // The first article sits at list position 2 here, behind the rows ahead of it, one
                // of which is the headerView added in setupView. Subtracting 2 maps a click back
                // to its articleList index, so position 5 opens articleList.get(3).
                bundle.putInt("invitation_id", articleList.get(position - 2)
                        .getArticleId());
                bundle.putString("invitation_name",
                        articleList.get(position - 2).getUserName());
                ActivityUtils.jumpTo(getAbsActvity(),
                        InvitationDetailActivity.class, false, bundle);
            }
        });
        ivSel.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // 跳转到城市选择页面
                ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class,
                        false);
            }
        });

        tvSquare.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class,
                        false);
            }
        });
        ivSliding.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // 开始侧滑
                resideLayout.openPane();
            }
        });
        btnAsk.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // The Ask and Share buttons open the same sending screen and differ only in the
                // "position" extra, 2 or 3.
                startInvitationSendActivity(2);
            }
        });
        btnShare.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                startInvitationSendActivity(3);
            }
        });
        btnOption.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                ActivityUtils.jumpTo(getAbsActvity(),
                        FeedbackActivity.class, false);
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        // The adapter must exist before findFirstArticleList runs, because the load's success
        // callback appends to it or clears it.
        initArticleListAdapter();
        startAlphaAnimation();
        findFirstArticleList();
        ResideMenuUtils.initMenu(this, resideLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isPlay is set before the loop starts; otherwise the first Handler message would find it
        // false and stop at once.
        isPlay = true;
        startConvertAnimation();
        // A true "is_from_city" flag in the cache triggers one reload from page 1, which uses
        // whatever square_name and square_id are cached now. The flag is reset at once so later
        // starts don't reload again.
        boolean isFromCity = CacheUtils.getBoolean(getAbsActvity(),
                "is_from_city", false);
        if (isFromCity) {
            CacheUtils.putBoolean(getAbsActvity(), "is_from_city", false);
            findFirstArticleList();
        }
        ResideMenuUtils.refreshData(linearLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels in-flight requests started with this activity as context. Clearing isPlay then
        // ends the animation loop at its next tick.
        ApiHttpClient.getHttpClient().cancelRequests(this, true);
        isPlay = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ======================================================

    public void startInvitationSendActivity(int position) {
        Intent intent = new Intent(getAbsActvity(),
                InvitationSendActivity.class);
        // The caller's number travels as the "position" extra; the receiving screen decides what
        // it means.
        intent.putExtra("position", position);
        startActivity(intent);
    }

    // ======================================================

    /**
     * 首次展示数据
     */
    private void findFirstArticleList() {
        // Shows the cached square name, or the default label when none is cached.
        tvSquare.setText(CacheUtils.getString(getAbsActvity(), "square_name",
                "选广场"));

        // Resetting to page 1 with isClear true replaces whatever the list held, so a reload after
        // a square change never mixes articles from two squares.
        pageIndex = 1;
        getArticle(pageIndex, 10, true);
    }

    /**
     * 开始轮播动画
     */
    private void startConvertAnimation() {
        // Dropping any queued 0x110 message first keeps a single loop. Without it, an onStart
        // arriving while a delayed tick is still queued would start a second chain, and the
        // animation would replay twice per interval.
        mHandler.removeMessages(0x110); // 暂停前排定的一帧不再另起一路
        mHandler.sendEmptyMessage(0x110);
    }


    /**
     * 通过Handler定时播放帧动画
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick resets ivSel to the frame resource and starts it, then schedules the next
            // tick AUTO_PLAY_INTERVAL ms later. The chain continues only while isPlay is true.
            if (isPlay) {
                // 每n秒执行一次
                ivSel.setImageDrawable(null);
                ivSel.setImageResource(R.drawable.frame_article);
                // The cast to AnimationDrawable holds only if frame_article is a frame-animation
                // resource.
                animationDrawable = (AnimationDrawable) ivSel.getDrawable();
                animationDrawable.start();
                mHandler.sendEmptyMessageDelayed(0x110, AUTO_PLAY_INTERVAL);
            }
        }
    };

    /**
     * ivAnimotion 启动透明度渐变动画
     */
    private void startAlphaAnimation() {
        // Fades ivAnimotion between opaque and transparent. Each run lasts 2000 ms, and 4 repeats
        // make 5 runs alternating direction, about 10 seconds in all. The fifth run goes forward,
        // so the image is left at alpha 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivAnimotion, "alpha",
                1.0f, 0.0f);
        animator.setDuration(2000);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    /**
     * 获取游记列表
     */
    private void getArticle(final int page, int pagesize,
                            final boolean isClear) {
        // The dialog is dismissed in onFinish, together with ending the pull-to-refresh indicator.
        showProgressDialog(R.string.loading);
        // -1 is sent when no square id has been cached.
        int squareId = CacheUtils.getInt(getAbsActvity(), "square_id", -1);
        // The user id comes from MDKApplication.userInfo, so that object must be set before this
        // screen loads articles.
        Api.getArticleList(squareId, "", MDKApplication.userInfo.getId(), -1,
                -1, "", page, pagesize, new ApiResponseHandler(this) {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        // A non-zero result is treated as an error and its message is shown as a
                        // toast. On zero, getMessage() is parsed as a JSON array of Article.
                        if (apiResponse.getResult() != 0) {
                            UIUtils.showToastShort(apiResponse.getMessage());
                        } else {
                            List<Article> articles = JSON.parseArray(
                                    apiResponse.getMessage(), Article.class);
                            // A clearing load always starts a new list, even when the page comes
                            // back empty, so articleList stays in step with the adapter, which is
                            // cleared below in that case.
                            if (articleList == null || isClear) {
                                articleList = new ArrayList<>();
                            }
                            // On an empty or missing page, pageIndex is not advanced. Only a
                            // clearing load also empties the adapter; an empty append leaves the
                            // rows already shown.
                            if (articles == null || articles.size() == 0) {
                                UIUtils.showToastShort(UIUtils
                                        .getString(R.string.no_more));
                                if (isClear) {
                                    articleAdapater.clearData();
                                    articleAdapater.notifyDataSetChanged();
                                }
                            } else {
                                // Example: the first load of page 1 returns 10 articles, pageIndex
                                // becomes 2, and the next pull-up requests page 2. A pull-down
                                // resets it to 1 first.
                                pageIndex++;
                                articleList.addAll(articles);
                                // The page goes to articleList and to the adapter in the same
                                // order, so a row's adapter position matches its articleList
                                // index.
                                articleAdapater.append(articles, isClear);
                                articleAdapater.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull indicator whichever gesture started the load. It also runs
                        // after first loads, where no pull is active.
                        mListView.onRefreshComplete();
                        dimissDialog();
                    }
                });
    }

    /**
     * 初始化展示游记列表
     */
    private void initArticleListAdapter() {
        // The adapter starts with no data and is filled only by getArticle. Each call to convert
        // sizes and binds one item_article row for the given item and adapter position.
        articleAdapater = new CommonAdapter<Article>(getAbsActvity(), null,
                R.layout.item_article) {
            @Override
            public void convert(final ViewHolder helper, final Article item,
                                final int position) {
                final CustomHead userAvatar = helper
                        .getView(R.id.item_article_userAatar);
                final TextView uname = helper
                        .getView(R.id.item_article_uname);
                final FrameLayout pic = helper
                        .getView(R.id.item_article_pic);
                final TextView tvContent = helper
                        .getView(R.id.item_article_content);
                final TextView articleType = helper
                        .getView(R.id.item_article_type);
                final RelativeLayout bottomLayout = helper
                        .getView(R.id.item_article_bottom_layout);
                final ImageView ivXiaLa = helper
                        .getView(R.id.item_article_xiala);
                final ImageView ivRight1 = helper
                        .getView(R.id.item_article_right1);
                final ImageView ivRight2 = helper
                        .getView(R.id.item_article_right2);
                final ImageView ivRight3 = helper
                        .getView(R.id.item_article_right3);
                final ImageView ivRight4 = helper
                        .getView(R.id.item_article_right4);
                final TextView tvPingLun = helper
                        .getView(R.id.item_article_pinglun);
                final TextView tvGuanZhu = helper
                        .getView(R.id.item_article_guanzhu);
                final TextView tvJiangLi = helper
                        .getView(R.id.item_article_jiangli);

                LayoutUtil.formatCommonSize(
                        helper.getView(R.id.item_article_top_layout), 0, 120);
                userAvatar.setHeadBg(R.drawable.img_user_bg3);
                LayoutUtil.formatCommonSize(userAvatar.getHeadView(), 60, 60);
                LayoutUtil.formatCommonMargin(userAvatar, 0, 0, 27, 0);
                LayoutUtil.formatCommonTextView(uname, 28, 0, 0);
                LayoutUtil.formatCommonMargin(pic, 34, 0, 34, 24);
                LayoutUtil.formatCommonMargin(articleType, 34, 0, 34, 0);
                LayoutUtil.formatCommonMargin(tvContent, 34, 0, 34, 0);
                LayoutUtil.formatCommonMargin(bottomLayout, 0, 40, 0, 48);
                LayoutUtil.formatCommonMargin(ivXiaLa, 59, 10, 0, 56);
                LayoutUtil.formatCommonMargin(ivRight1, 61, 0, 34, 0);
                LayoutUtil.formatCommonMargin(ivRight2, 60, 0, 0, 0);
                LayoutUtil.formatCommonMargin(ivRight3, 58, 0, 0, 0);
                LayoutUtil.formatCommonMargin(tvPingLun, 10, 0, 0, 0);
                LayoutUtil.formatCommonMargin(tvGuanZhu, 10, 0, 0, 0);
                LayoutUtil.formatCommonMargin(tvJiangLi, 10, 0, 0, 0);
                articleType.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_24);
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_26);
                tvPingLun.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);
                tvGuanZhu.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);
                tvJiangLi.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_20);

                ImageUtils.loadImage(userAvatar.getHeadImg(), item.getHeadPic());

                // A new HomePicView is built on every bind and replaces whatever the pic container
                // held, so the container only ever shows this item's pictures.
                HomePicView homePicView = new HomePicView(getAbsActvity(), true);

                // fileUrls is a comma-separated string, so "a,b" gives two entries. With none, a
                // one-element list holding an empty string is passed, so the picture view still
                // gets one entry.
                if (StringUtils.isNotEmpty(item.getFileUrls())) {
                    List<String> mDatas = Arrays.asList(item
                            .getFileUrls().split(","));
                    homePicView.setData(mDatas);
                    pic.removeAllViews();
                    pic.addView(homePicView.getRootView());
                }else{
                    List<String> mDatas = new ArrayList<>();
                    mDatas.add("");
                    homePicView.setData(mDatas);
                    pic.removeAllViews();
                    pic.addView(homePicView.getRootView());
                }
                String type = item.getTypeName();
                if (!StringUtils.isEmpty(type)) {
                    // A two-character type name gets a space between its characters, so "AB" shows
                    // as "A B". Other lengths are shown as they are, and a missing name clears the
                    // text.
                    if (type.length() == 2) {
                        articleType.setText(type.subSequence(0, 1) + " "
                                + type.substring(1, 2));
                    } else {
                        articleType.setText(type);
                    }
                } else {
                    articleType.setText("");
                }
                // 类型名含"分"时隐藏奖励金额
                if (!StringUtils.isEmpty(type) && type.contains("分")) {
                    ivRight4.setVisibility(View.INVISIBLE);
                    tvJiangLi.setVisibility(View.INVISIBLE);
                } else {
                    // Both branches set visibility explicitly, so no earlier visibility of these
                    // views carries over into this row.
                    ivRight4.setVisibility(View.VISIBLE);
                    tvJiangLi.setVisibility(View.VISIBLE);
                    tvJiangLi.setText("￥" + String.valueOf(item.getRewardsMoney()));
                }
                // Four ideographic spaces (U+3000) indent the first line of the content text.
                tvContent.setText("\u3000\u3000\u3000\u3000" + item.getContent());
                uname.setText(EncoderUtils.decodeUnicode(item.getUserName()));
                tvPingLun.setText(String.valueOf(item.getCmmtCount()));
                tvGuanZhu.setText(String.valueOf(item.getLikeCount()));
                // Any non-empty isPraise counts as liked, which matches the "1" set after a
                // successful like below.
                if (StringUtils.isEmpty(item.getIsPraise())) {
                    ivRight3.setImageResource(R.drawable.img_guanzhu_normal);
                } else {
                    ivRight3.setImageResource(R.drawable.img_guanzhu_focused);
                }

                homePicView
                        .setOnImageClickListener(new HomePicView.OnImageClickListener() {
                            @Override
                            public void onImageClick(String img, int index) {
                                Bundle bundle = new Bundle();
                                // This uses the adapter position without the header offset, unlike
                                // the list's item click, because convert receives the position
                                // inside the adapter data that articleList mirrors.
                                bundle.putInt("invitation_id", articleList.get(position).getArticleId());
                                bundle.putString("invitation_name", articleList.get(position).getUserName());
                                ActivityUtils.jumpTo(getAbsActvity(), InvitationDetailActivity.class, false, bundle);
                            }

                            @Override
                            public void onImageLongClick(String img) {
                            }
                        });

                userAvatar.getHeadImg().setOnClickListener(
                        new MyOnClickListener() {
                            @Override
                            public void onClick() {
                                Bundle bundle = new Bundle();
                                // The author's user id travels under the key "comment_id".
                                bundle.putInt("comment_id", item.getUserId());
                                ActivityUtils.jumpTo(getAbsActvity(),
                                        UserInformationActivity.class, false,
                                        bundle);
                            }
                        });
                ivRight3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like is sent for the current user and this article. The icon and the
                        // count change only after a zero result, not before the reply.
                        Api.dianZanForInvitation(MDKApplication.userInfo.getId(),
                                item.getArticleId(), new ApiResponseHandler(getAbsActvity()){
                                    @Override
                                    public void onSuccess(ApiResponse apiResponse) {
                                        if(apiResponse.getResult() == 0){
                                            ivRight3.setImageResource(R.drawable.img_guanzhu_focused);
                                            // Updating the item itself keeps the change when the
                                            // row is redrawn; notifyDataSetChanged rebinds it with
                                            // the new count and the focused icon.
                                            item.setIsPraise("1");
                                            item.setLikeCount(item.getLikeCount() + 1);
                                            notifyDataSetChanged();
                                        }else {
                                            UIUtils.showToastShort(apiResponse.getMessage());
                                        }
                                    }
                                });
                    }
                });
            }
        };
        // The adapter is handed to the pull-to-refresh view, which wraps the inner ListView that
        // already holds the header.
        mListView.setAdapter(articleAdapater);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts at page 1 and clears the list, like a first load but without
        // resetting the square label.
        pageIndex = 1;
        getArticle(pageIndex, 10, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for pageIndex as it stands, which is the page after the last non-empty one,
        // and appends the result.
        getArticle(pageIndex, 10, false);
    }

    /**
     * 处理切换事件动画
     */
    private void clickTranslation() {
        // The update listener changes the height in this same LayoutParams object on each frame
        // and reassigns it so the panel is laid out again.
        final ViewGroup.LayoutParams params = ivBottomLayout
                .getLayoutParams();
        // 标记：true表示显示箭头，false表示显示按钮
        boolean falg = (Boolean) ivBottomLayout.getTag();
        int startState;
        int endState;
        // Collapsing animates from format(500) to format(205) and hides the button-list background
        // and the arrow before it starts. Expanding animates from format(205) to format(500) and
        // shows the arrow at once, but shows the background only in onAnimationEnd.
        if (falg) {
            // 当前在箭头状态，变为按钮状态
            ivBottomLayout.setTag(false);
            startState = LayoutUtil.format(500);
            endState = LayoutUtil.format(205);
            ivButtonListBg.setVisibility(View.GONE);
            ivSliding.setVisibility(View.INVISIBLE);
        } else {
            // 当前在按钮状态，变为箭头状态
            ivBottomLayout.setTag(true);
            ivSliding.setVisibility(View.VISIBLE);
            startState = LayoutUtil.format(205);
            endState = LayoutUtil.format(500);
        }
        // The panel is disabled for the 500 ms run and enabled again in onAnimationEnd.
        ivBottomLayout.setEnabled(false);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startState, endState);
        valueAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        params.height = value;
                        ivBottomLayout.setLayoutParams(params);
                    }
                });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ivBottomLayout.setEnabled(true);
                // The tag was flipped before the animation started, so true here means this run
                // expanded the panel; after a collapse the background stays hidden.
                if ((Boolean) ivBottomLayout.getTag()) {
                    ivButtonListBg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    protected AbstractActivity getAbsActvity() {
        // Anonymous listeners call this to get the activity as their context and as the source of
        // jumps.
        return this;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ArticleListActivity.class;
    }
}
