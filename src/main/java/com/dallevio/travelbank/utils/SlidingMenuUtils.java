/*
 * Builds the app's side menu, a ResideMenu attached to a given activity with seven entries that
 * each open a screen and then close the menu, plus a header showing the current user.
 * createSlidingMenu stores the header's avatar, name and star views in static fields, and
 * refreshSlidingMenu later fills them from MDKApplication.userInfo. So refreshSlidingMenu needs
 * createSlidingMenu to have run first. After several menus are built, the statics hold the views
 * of the most recent one.
 */
package com.dallevio.travelbank.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.AddressBookActivity;
import com.dallevio.travelbank.activity.FeedbackActivity;
import com.dallevio.travelbank.activity.MyPubActivity;
import com.dallevio.travelbank.activity.SettingActivity;
import com.dallevio.travelbank.activity.SystemMsgActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.activity.WalletActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.ResideMenu.ResideMenu;
import com.dallevio.travelbank.view.ResideMenu.ResideMenuItem;

import io.rong.imkit.RongIM;

/**
 * @description 侧滑栏工具
 */
public class SlidingMenuUtils {
	/**
	 * Static, so each createSlidingMenu call replaces it with the newest menu's conversation
	 * entry.
	 */
	private static ResideMenuItem itemMessage;
	
	/**
	 * Header views are kept here so refreshSlidingMenu can update them without the menu instance.
	 */
	private static CustomHead ivUserAvater;
	private static TextView tvUname;
	private static ImageView ivStar;
	
	/**
	 * Attaches the menu to the activity, wires each item's click to a screen jump followed by
	 * closeMenu, registers the items and binds the header. The built menu is returned so the
	 * caller can open or close it.
	 */
	public static ResideMenu createSlidingMenu(final AbstractActivity activity) {
		final ResideMenu resideMenu = new ResideMenu(activity);
		resideMenu.attachToActivity(activity);
		resideMenu.setUse3D(false);
		resideMenu.setBackgroundColor(UIUtils.getColor(R.color.left_main_bg));
		resideMenu.setScaleValue(0.5f);
		
		// All items are built against the activity passed in, so the menu is tied to that
		// activity's context.
		itemMessage = new ResideMenuItem(activity, R.drawable.img_message, UIUtils.getString(R.string.conversation_message));
		ResideMenuItem itemSystem = new ResideMenuItem(activity, R.drawable.img_message, UIUtils.getString(R.string.system_message));
		ResideMenuItem itemUserBook = new ResideMenuItem(activity, R.drawable.img_tongxulv, UIUtils.getString(R.string.address_book));
		ResideMenuItem itemWallet = new ResideMenuItem(activity, R.drawable.img_qianbao, UIUtils.getString(R.string.wallet));
		ResideMenuItem itemMyPublish = new ResideMenuItem(activity, R.drawable.img_mypub, UIUtils.getString(R.string.mypub));
		ResideMenuItem itemSetting = new ResideMenuItem(activity, R.drawable.img_setting, UIUtils.getString(R.string.setting));
		ResideMenuItem itemFeedback = new ResideMenuItem(activity, R.drawable.img_feedback, UIUtils.getString(R.string.feedback));
		
		//点击用户通讯录
		itemUserBook.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityUtils.jumpTo(activity, AddressBookActivity.class, false);
				resideMenu.closeMenu();
			}
		});
		
		//点击用户钱包
		itemWallet.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityUtils.jumpTo(activity, WalletActivity.class, false);
				resideMenu.closeMenu();
			}
		});
		
		//点击会话列表
		itemMessage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Unlike the other entries, this one hands off to the RongIM conversation list
				// instead of an app activity.
				RongIM.getInstance().startConversationList(activity);
				resideMenu.closeMenu();
			}
		});
		
		itemSystem.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityUtils.jumpTo(activity, SystemMsgActivity.class, false);
				resideMenu.closeMenu();
			}
		});
		
		itemMyPublish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityUtils.jumpTo(activity, MyPubActivity.class, false);
				resideMenu.closeMenu();
			}
		});
		
		itemSetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityUtils.jumpTo(activity, SettingActivity.class, false);
				resideMenu.closeMenu();
			}
		});
		
		itemFeedback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActivityUtils.jumpTo(activity, FeedbackActivity.class, false);
				resideMenu.closeMenu();
			}
		});

		// Every item is added with the same second argument 0, in this order, so they sit together
		// in the order listed.
		resideMenu.addMenuItem(itemMessage, 0);
		resideMenu.addMenuItem(itemSystem, 0);
		resideMenu.addMenuItem(itemUserBook, 0);
		resideMenu.addMenuItem(itemWallet, 0);
		resideMenu.addMenuItem(itemMyPublish, 0);
		resideMenu.addMenuItem(itemSetting, 0);
		resideMenu.addMenuItem(itemFeedback, 0);

		// 禁用右侧滑动方向
		resideMenu.setSwipeDirectionDisable(1);
		
		// Must follow the ResideMenu constructor, because the header view is read from the built
		// menu.
		initMenuHeaderView(resideMenu, activity);
		return resideMenu;
	}
	
	/**
	 * @description 初始化侧滑栏HeaderView
	 * @param resideMenu
	 */
	private static void initMenuHeaderView(ResideMenu resideMenu, final AbstractActivity activity) {
		// Looks up the header's child views once and caches them in the static fields.
		View menuHeaderView = resideMenu.getMenuHeaderView();
		ivUserAvater = (CustomHead) menuHeaderView.findViewById(R.id.menu_userAvatar);
		tvUname = (TextView) menuHeaderView.findViewById(R.id.menu_uname);
		ivStar = (ImageView) menuHeaderView.findViewById(R.id.menu_star);
		
		//适配文字
		LayoutUtil.formatCommonTextView(tvUname, 28, 0, 0);
		
		//适配文字排版
		LayoutUtil.formatCommonMargin(tvUname, 0, 17, 0, 17);
		// Tapping the avatar opens the user profile screen.
		ivUserAvater.setOnClickListener(new MyOnClickListener(){
			@Override
			public void onClick() {
				Bundle bundle = new Bundle();
				// The profile screen receives the current user's id under the key "comment_id",
				// read when the avatar is tapped, not when the listener is set.
				bundle.putInt("comment_id", MDKApplication.userInfo.getId());
				ActivityUtils.jumpTo(activity, UserInformationActivity.class, false, bundle);
			}
		});
	}
	
	/**
	 * @description 刷新侧滑菜单
	 */
	public static void refreshSlidingMenu() {
		// Reads the global current user on every call, so the header always reflects the latest
		// account data.
		UserAccountInfo user = MDKApplication.userInfo;
		// Resizes the avatar container to 130 by 130 through LayoutUtil each time the menu is
		// refreshed.
		LayoutUtil.formatCommonSize(ivUserAvater.getHeadView(), 130, 130);
		ImageUtils.loadImage(ivUserAvater.getHeadImg(), user.getPicturesmall());
		tvUname.setText(user.getUsername());
		// A star point of 0 is shown as 3 stars; for example, 0 becomes setStar(ivStar, 3), while
		// 4 passes through as 4.
		LogicUtils.setStar(ivStar, user.getStarPoint() == 0 ? 3 : user.getStarPoint());
	}
}
