/*
 * Builds a slide-out side menu and keeps its header current. initMenu adds seven items to the
 * menu's LinearLayout, each opening a screen and then closing the pane, applies sizes and margins,
 * and wires the header avatar to open the user's profile. refreshData later writes
 * MDKApplication.userInfo's avatar, name and star level into the same header views. Both look the
 * header views up by id inside the given layout, so refreshData must be passed the layout that
 * initMenu filled.
 */
package com.dallevio.travelbank.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.view.CustomHead;
import com.dallevio.travelbank.view.ResideLayout;
import com.dallevio.travelbank.view.ResideMenu.ResideMenuItem;

import io.rong.imkit.RongIM;

public class ResideMenuUtils {

    /**
     * 设置侧滑菜单
     */
    public static void initMenu(
            final Activity activity, final ResideLayout resideMenu) {

        // 初始化控件
        LinearLayout resideMenuItems = (LinearLayout) resideMenu.findViewById(R.id.reside_menu_layout);
        // The star view is looked up here on the whole ResideLayout only to set its margin; the
        // header setup finds the same id again inside the item layout.
        ImageView starImage = (ImageView) resideMenu.findViewById(R.id.menu_star);

        // 菜单项
        ResideMenuItem itemMessage = new ResideMenuItem(activity, R.drawable.img_message, UIUtils.getString(R.string.conversation_message));
        // The system message item reuses the same icon as the conversation message item.
        ResideMenuItem itemSystem = new ResideMenuItem(activity, R.drawable.img_message, UIUtils.getString(R.string.system_message));
        ResideMenuItem itemuserBook = new ResideMenuItem(activity, R.drawable.img_tongxulv, UIUtils.getString(R.string.address_book));
        ResideMenuItem itemWallet = new ResideMenuItem(activity, R.drawable.img_qianbao, UIUtils.getString(R.string.wallet));
        ResideMenuItem itemMyPub = new ResideMenuItem(activity, R.drawable.img_mypub, UIUtils.getString(R.string.mypub));
        ResideMenuItem itemSetting = new ResideMenuItem(activity, R.drawable.img_setting, UIUtils.getString(R.string.setting));
        ResideMenuItem itemFeedback = new ResideMenuItem(activity, R.drawable.img_feedback, UIUtils.getString(R.string.feedback));

        // Each item listener opens its screen first and then closes the pane, so the menu is shut
        // once the user comes back.
        itemuserBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.jumpTo(activity, AddressBookActivity.class, false);
                resideMenu.closePane();
            }
        });

        itemWallet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.jumpTo(activity, WalletActivity.class, false);
                resideMenu.closePane();
            }
        });

        itemMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message item opens RongIM's conversation list directly instead of an
                // activity class through ActivityUtils.
                RongIM.getInstance().startConversationList(activity);
                resideMenu.closePane();
            }
        });
        itemSystem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.jumpTo(activity, SystemMsgActivity.class, false);
                resideMenu.closePane();
            }
        });

        itemMyPub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.jumpTo(activity, MyPubActivity.class, false);
                resideMenu.closePane();
            }
        });

        itemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.jumpTo(activity, SettingActivity.class, false);
                resideMenu.closePane();
            }
        });

        itemFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.jumpTo(activity, FeedbackActivity.class, false);
                resideMenu.closePane();
            }
        });

        // Views are appended after whatever the layout already holds, and the avatar and name are
        // found inside this same layout, so the items follow the header in exactly this order.
        resideMenuItems.addView(itemMessage);
        resideMenuItems.addView(itemSystem);
        resideMenuItems.addView(itemuserBook);
        resideMenuItems.addView(itemWallet);
        resideMenuItems.addView(itemMyPub);
        resideMenuItems.addView(itemSetting);
        resideMenuItems.addView(itemFeedback);


        // 设置样式
        LayoutUtil.formatCommonSize(resideMenuItems, 220, 0);
        LayoutUtil.formatCommonMargin(resideMenuItems, 109, 124, 0, 0);
        LayoutUtil.formatCommonMargin(starImage, 0, 0, 0, 66);


        // Must get the item layout, because the avatar, name and star ids are searched for inside
        // it.
        initMenuHeaderView(activity, resideMenuItems);
    }

    /**
     * 初始化侧滑菜单头部的用户信息
     */
    private static void initMenuHeaderView(final Activity activity, LinearLayout root) {
        CustomHead ivUserAvatar = (CustomHead) root.findViewById(R.id.menu_userAvatar);
        TextView tvUserName = (TextView) root.findViewById(R.id.menu_uname);
        ImageView star = (ImageView) root.findViewById(R.id.menu_star);

        // 设置样式
        LayoutUtil.formatCommonSize(ivUserAvatar.getHeadView(), 130, 130);
        LayoutUtil.formatCommonTextView(tvUserName, 28, 0, 0);
        LayoutUtil.formatCommonMargin(tvUserName, 0, 17, 0, 17);

        // Shows a default star image until refreshData sets the user's real level.
        star.setImageResource(R.drawable.star_3);

        // 响应点击事件
        ivUserAvatar.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick() {
                Bundle data = new Bundle();
                // The id is read when the avatar is tapped, so MDKApplication.userInfo must be set
                // by then or getId fails on null.
                data.putInt("comment_id", MDKApplication.userInfo.getId());
                ActivityUtils.jumpTo(activity, UserInformationActivity.class, false, data);

            }
        });

    }

    /**
     * 刷新侧滑菜单上的用户信息
     */
    public static void refreshData(LinearLayout root) {
        // Reads the header views and the current MDKApplication.userInfo again on each call, so
        // calling it after the user info changes refreshes what is shown.
        CustomHead ivUserAvatar = (CustomHead) root.findViewById(R.id.menu_userAvatar);
        TextView tvUserName = (TextView) root.findViewById(R.id.menu_uname);
        ImageView starImage = (ImageView) root.findViewById(R.id.menu_star);
        UserAccountInfo info = MDKApplication.userInfo;

        // With no user info nothing is touched, and the header keeps its earlier content, such as
        // the default three stars.
        if (info != null) {
            // 设置头像
            String iconPath = info.getPicturesmall();
            ImageUtils.loadImage(ivUserAvatar.getHeadImg(), iconPath);

            // 设置昵称
            tvUserName.setText(EncoderUtils.decodeUnicode(info.getUsername()));

            // 设置星级
            LogicUtils.setStar(starImage, info.getStarPoint() == 0 ? 3 : info.getStarPoint());

        }
    }

}
