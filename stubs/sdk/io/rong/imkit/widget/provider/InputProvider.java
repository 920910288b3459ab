// Stand-in for RongCloud IMKit's InputProvider: ExtendProvider is a "+" plugin of the conversation page.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

    public abstract static class ExtendProvider {

        private Activity mActivity;
        private int mIndex;
        private Conversation mConversation;

        public ExtendProvider(RongContext context) {
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /** The conversation page hands itself, the plugin's place and its conversation before a click. */
        public void onAttached(Activity activity, int index, Conversation conversation) {
            mActivity = activity;
            mIndex = index;
            mConversation = conversation;
        }

        /** The answer comes back to this plugin's onActivityResult with the same request code. */
        public void startActivityForResult(Intent intent, int requestCode) {
            mActivity.startActivityForResult(intent, ((mIndex + 1) << 8) + (requestCode & 0xff));
        }

        public Conversation getCurrentConversation() {
            return mConversation;
        }
    }
}
