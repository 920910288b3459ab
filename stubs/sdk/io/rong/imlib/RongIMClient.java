// Stand-in for RongCloud IMLib's RongIMClient: the IM connection's callback types and image sending.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    public enum ErrorCode {
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);

        public abstract void onSuccess(String userId);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage msg);
    }

    public abstract static class SendImageMessageCallback {
        public void onAttached(Message message) {
        }

        public void onError(Message message, ErrorCode errorCode) {
        }

        public void onSuccess(Message message) {
        }

        public void onProgress(Message message, int progress) {
        }
    }

    private final List<Message> mSent = new ArrayList<>();

    /** The messages sent so far (what the peer receives). */
    public List<Message> getSentMessages() {
        return mSent;
    }

    /** Sends at once: the callback hears onAttached, onProgress(100) and onSuccess on the main thread. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message message = Message.obtain(targetId, type, content);
        mSent.add(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(message);
                callback.onProgress(message, 100);
                callback.onSuccess(message);
            }
        });
    }
}
