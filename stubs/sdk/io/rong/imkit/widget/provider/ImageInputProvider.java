// Stand-in for RongCloud IMKit's ImageInputProvider: the "图片" plugin picks an image and sends it.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getDrawable(android.R.drawable.ic_menu_gallery);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Conversation c = getCurrentConversation();
            RongIM.getInstance().getRongIMClient().sendImageMessage(c.getConversationType(), c.getTargetId(),
                    ImageMessage.obtain(data.getData(), data.getData()), null, null,
                    new RongIMClient.SendImageMessageCallback() {
                    });
        }
    }
}
