// Stand-in for RongCloud IMKit's conversation page (rong://<package>/conversation/<private|discussion>
// ?targetId=..&title=..). It shows the title and, for a private chat, the user the app's
// UserInfoProvider names (a click on it goes to the ConversationBehaviorListener); then one button per
// "+" plugin: the app's ExtendProviders for this type, and "位置" when a LocationProvider is set.
package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class ConversationActivity extends Activity {

    private LinearLayout mLayout;
    private InputProvider.ExtendProvider[] mProviders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        final Conversation conversation = Conversation.obtain(Conversation.ConversationType.valueOf(
                uri.getLastPathSegment().toUpperCase(Locale.US)), uri.getQueryParameter("targetId"));
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mLayout);
        setTitle(uri.getQueryParameter("title"));
        addText(uri.getQueryParameter("title"));
        RongIM.getInstance().clearUnread(conversation.getTargetId());
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE && RongIM.sUserInfoProvider != null) {
            final TextView user = addText(conversation.getTargetId());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final UserInfo info = RongIM.sUserInfoProvider.getUserInfo(conversation.getTargetId());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            user.setText(info.getName());
                            user.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (RongIM.sBehaviorListener != null) {
                                        RongIM.sBehaviorListener.onUserPortraitClick(ConversationActivity.this,
                                                conversation.getConversationType(), info);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
        mProviders = RongIM.getInstance().mExtendProviders.get(conversation.getConversationType());
        for (int i = 0; mProviders != null && i < mProviders.length; i++) {
            final InputProvider.ExtendProvider p = mProviders[i];
            final int index = i;
            Button b = addButton(p.obtainPluginTitle(this));
            b.setCompoundDrawablesWithIntrinsicBounds(null, p.obtainPluginDrawable(this), null, null);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p.onAttached(ConversationActivity.this, index, conversation);
                    p.onPluginClick(v);
                }
            });
        }
        if (RongIM.sLocationProvider != null) {
            addButton("位置").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.sLocationProvider.onStartLocation(ConversationActivity.this, new RongIM.LocationProvider.LocationCallback() {
                        @Override
                        public void onSuccess(LocationMessage message) {
                            addText(message.getPoi());
                        }

                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            });
        }
    }

    private TextView addText(CharSequence text) {
        TextView v = new TextView(this);
        v.setText(text);
        mLayout.addView(v);
        return v;
    }

    private Button addButton(CharSequence text) {
        Button b = new Button(this);
        b.setText(text);
        mLayout.addView(b);
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (mProviders != null && index >= 0 && index < mProviders.length) {
            mProviders[index].onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
