/*
 * Shows a paged, pull-to-refresh list of contact users fetched through Api.getContactUserList,
 * lets the user tick rows, and opens a RongIM chat with the ticked users. populateData creates the
 * selection list and the adapter, then loads page 1. Pull-down reloads page 1 and replaces the
 * rows, while pull-up appends the page held in pageIndex. The row tick handlers, the adapter's
 * convert and the chat button all share the selected ids in mSelectUserIdList. Requests still
 * pending for this activity are cancelled on pause.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.view.View;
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
import com.dallevio.travelbank.bean.ContactUser;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.EncoderUtils;
import com.dallevio.travelbank.utils.ImageUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.view.CustomHead;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends AbstractActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private RelativeLayout rlHeadLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageButton ibHome;
	private PullToRefreshListView mListView;
	private CommonAdapter<ContactUser> mAddressAdapter;
	private TextView tvChat;

	/**
	 * Stays -1 and is passed unchanged as the square id on every list request.
	 */
	private int squareId = -1;
	/**
	 * Next page to request. It starts at 1, advances only when a page returns at least one user,
	 * and is reset to 1 on pull-down.
	 */
	private int pageIndex = 1;
	/**
	 * User ids of ticked rows, held as strings because the RongIM chat calls take string ids. It
	 * is null until populateData runs, and the chat button dereferences it.
	 */
	private List<String> mSelectUserIdList;


	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return AddressBookActivity.class;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_address_book;
	}


	@Override
	protected void setupView() {
		super.setupView();
		rlHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		ibBack = (ImageButton) findViewById(R.id.head_back);
		tvTitle = (TextView) findViewById(R.id.header_title);
		ibHome = (ImageButton) findViewById(R.id.head_home);
		mListView = (PullToRefreshListView) findViewById(R.id.address_listView);
		tvChat = (TextView) findViewById(R.id.address_chat);
		mListView.getRefreshableView().setHeaderDividersEnabled(false);
	}


	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonHeader(rlHeadLayout, ibBack, ibHome, tvTitle, UIUtils.getString(R.string.address_book));
		LayoutUtil.formatCommonSize(findViewById(R.id.address_bottom_shape),0,96);
		LayoutUtil.formatCommonListView(mListView,2,0, 0);
		LayoutUtil.formatCommonMargin(mListView,24,0,24,0);
		LayoutUtil.formatCommonMargin(findViewById(R.id.address_chat),0,0,0,32);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mListView.getRefreshableView().setSelector(R.color.transparent);
		mListView.setOnRefreshListener(this);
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

		// With no ids selected it shows a toast and starts nothing. With exactly one it opens a
		// private chat with that id. With two or more it creates a discussion titled with the
		// current user's name plus a fixed suffix.
		tvChat.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				if(mSelectUserIdList.size() == 0){
					UIUtils.showToastShort("最少选一个人才能聊天");
				}else if(mSelectUserIdList.size() == 1){
					RongIM.getInstance().startPrivateChat(getAbsActvity(),mSelectUserIdList.get(0),"会话");
				}else{
					RongIM.getInstance().createDiscussionChat(getAbsActvity(),mSelectUserIdList,MDKApplication.userInfo.getUsername()+"发起的会话");
				}
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		// Created before the adapter, so convert can read it when the first rows bind.
		mSelectUserIdList = new ArrayList<>();
		initAddressAdapter();
		getContactList(squareId,pageIndex,10,true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels in-flight requests tagged with this activity when it leaves the foreground.
		ApiHttpClient.getHttpClient().cancelRequests(this, true);
	}

	/**
	 * 获取旅伴列表
	 * @param squareId 广场ID
	 * @param page 第几页
	 * @param pagesize 一页有多少个
	 * @param isClear 是否清空已有数据
	 */
	private void getContactList(int squareId, int page, int pagesize, final boolean isClear) {
		// The dialog is closed by dimissDialog at the end of onSuccess.
		showProgressDialog(R.string.loading);
		Api.getContactUserList(squareId, page, pagesize, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				mListView.onRefreshComplete();
				// A nonzero result is treated as an error and its message is shown. On zero, the
				// message field carries the JSON array of users.
				if (apiResponse.getResult() != 0) {
					UIUtils.showToastShort(apiResponse.getMessage());
				} else {
					List<ContactUser> userList = JSON.parseArray(apiResponse.getMessage(), ContactUser.class);
					// An empty or missing page shows no_more and leaves pageIndex unchanged, so
					// the next pull-up asks for the same page again. For example, after pages 1
					// and 2 return users pageIndex is 3, and an empty page 3 keeps it at 3.
					if(userList==null || userList.size()==0){
						UIUtils.showToastShort(R.string.no_more);
					}else{
						pageIndex++;
					}
					// When isClear is true (the first load and pull-down), the existing rows are
					// cleared first; when it is false (pull-up), the page is added after them.
					mAddressAdapter.append(userList, isClear);
					mAddressAdapter.notifyDataSetChanged();
				}
				dimissDialog();
			}
		});
	}

	/**
	 * 初始化地址通讯录适配器
	 */
	private void initAddressAdapter() {
		// The adapter starts with no data, and rows arrive through append once getContactList
		// succeeds.
		mAddressAdapter = new CommonAdapter<ContactUser>(this,null,R.layout.item_address) {
			@Override
			public void convert(ViewHolder helper, final ContactUser item, int position) {
				LinearLayout layout = helper.getView(R.id.item_address_layout);
				final ImageView choose  = helper.getView(R.id.user_choose);
				CustomHead headpic = helper.getView(R.id.user_headpic);
				LinearLayout llRightLayout = helper.getView(R.id.user_right_layout);
				TextView uname = helper.getView(R.id.user_uname);
				TextView job =  helper.getView(R.id.user_job);
				TextView skill = helper.getView(R.id.user_skill);
				TextView btnZhiYe = helper.getView(R.id.user_zhiye_btn);
				TextView btnShanChang = helper.getView(R.id.user_shanchang_btn);

				LayoutUtil.formatCommonMargin(layout,0,14,0,14);
				LayoutUtil.formatCommonImageView(choose,50,50,0,0);
				LayoutUtil.formatCommonSize(headpic.getHeadView(),80,80);
				LayoutUtil.formatCommonMargin(choose,41,68,28,68);
				LayoutUtil.formatCommonMargin(llRightLayout,27,45,0,45);

				LayoutUtil.formatCommonTextView(uname,30,0,5);
				LayoutUtil.formatCommonTextView(job,30,0,5);
				LayoutUtil.formatCommonTextView(skill,30,0,5);
				LayoutUtil.formatCommonTextView(helper.getView(R.id.user_zhiye),30,0,5);
				LayoutUtil.formatCommonTextView(helper.getView(R.id.user_shanchang),30,0,5);
				LayoutUtil.formatCommonMargin(btnZhiYe,30,0,15,0);
				LayoutUtil.formatCommonMargin(job,15,0,0,0);
				LayoutUtil.formatCommonMargin(btnShanChang,15,0,15,0);

				// Gender 0 selects the women background and head ring. Every other value uses the
				// man variants.
				if(item.getGender() == 0){
					layout.setBackgroundResource(R.drawable.item_address_women);
					headpic.setHeadBg(R.drawable.img_user_bg4);
				}else{
					layout.setBackgroundResource(R.drawable.item_address_man);
					headpic.setHeadBg(R.drawable.img_user_bg);
				}

				final long userid = item.getUserid();
				// Toggles this user's id in the shared selection list and swaps the tick icon to
				// match. The icon colour follows gender, as the background does.
				choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mSelectUserIdList.contains(String.valueOf(userid))){
							mSelectUserIdList.remove(String.valueOf(userid));
							choose.setImageResource(R.drawable.img_addres_default);
						}else{
							mSelectUserIdList.add(String.valueOf(userid));
							if(item.getGender() == 0){
								choose.setImageResource(R.drawable.img_address_women);
							}else{
								choose.setImageResource(R.drawable.img_address_man);
							}
						}
					}
				});

				// Row views can be reused while scrolling, so the tick icon is set from the
				// selection list on every bind rather than kept from a previous user.
				if(mSelectUserIdList.contains(String.valueOf(userid))){
					if(item.getGender() == 0){
						choose.setImageResource(R.drawable.img_address_women);
					}else{
						choose.setImageResource(R.drawable.img_address_man);
					}
				}else{
					choose.setImageResource(R.drawable.img_addres_default);
				}

				ImageUtils.loadImage(headpic.getHeadImg(),item.getHeadPic());
				uname.setText(EncoderUtils.decodeUnicode(item.getUsername()));
				// An empty vocation or skill shows the placeholder 未填写 instead of a blank.
				job.setText(StringUtils.isEmpty(item.getVocation()) ? "未填写" : item.getVocation());
				skill.setText(StringUtils.isEmpty(item.getSkill()) ? "未填写" : item.getSkill());
			}
		};
		mListView.setAdapter(mAddressAdapter);
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets to page 1 and clears the list, so it is rebuilt from the start.
		pageIndex = 1;
		getContactList(squareId, pageIndex, 10,true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page in pageIndex without clearing, so its rows are added below the
		// existing ones.
		getContactList(squareId, pageIndex,10,false);
	}

}
