// Stand-in for RongCloud IMKit's conversation list, which the app declares in its layout: one row per
// conversation the IM holds, the most recent first, each with the conversation's title (for a private
// chat the name the app's UserInfoProvider gives for the peer) and its latest message's text or kind.
// A tap on a row opens that conversation (rong://<package>/conversation/<type>?targetId=..&title=..).
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class ConversationListFragment extends Fragment implements Runnable {

    private LinearLayout mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new LinearLayout(getActivity());
        mList.setOrientation(LinearLayout.VERTICAL);
        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getRongIMClient().setConversationListChangedListener(this);
        run();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().getRongIMClient().setConversationListChangedListener(null);
    }

    /** Shows the conversations as the IM holds them now. */
    @Override
    public void run() {
        mList.removeAllViews();
        for (final Conversation conversation : RongIM.getInstance().getRongIMClient().getConversationList()) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            final TextView title = addText(row, conversation.getConversationTitle() != null
                    ? conversation.getConversationTitle() : conversation.getTargetId());
            addText(row, summary(conversation.getLatestMessage()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getTargetId(), title.getText().toString());
                }
            });
            mList.addView(row);
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                    && conversation.getConversationTitle() == null && RongIM.sUserInfoProvider != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String name = RongIM.sUserInfoProvider.getUserInfo(conversation.getTargetId()).getName();
                        // the main looper's queue: a View's own post from another thread can be lost while it is attached
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                conversation.setConversationTitle(name);
                                title.setText(name);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    private TextView addText(LinearLayout row, CharSequence text) {
        TextView v = new TextView(getActivity());
        v.setText(text);
        row.addView(v);
        return v;
    }

    private static String summary(MessageContent message) {
        if (message instanceof TextMessage) {
            return ((TextMessage) message).getContent();
        } else if (message instanceof ImageMessage) {
            return "[图片]";
        } else if (message instanceof VoiceMessage) {
            return "[语音]";
        } else if (message instanceof RichContentMessage) {
            return "[图文]";
        } else if (message instanceof LocationMessage) {
            return "[位置]";
        }
        return "";
    }
}
