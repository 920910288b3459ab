/*
 * Reuses the sub-conversation list screen unchanged and only reports its own class as the current
 * screen.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;

/**
 * 融云会话列表(rong://包名/conversationlist): 与子会话列表同样的界面
 */
public class ConversationListActivity extends SubConversationListActivity {

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ConversationListActivity.class;
    }
}
