// Stand-in for RongCloud IMLib's RongIMClient: the IM connection's callback types, image sending, and
// the conversations the IM holds (each one started, sent to or received from), the most recent first.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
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
    private final List<Conversation> mConversations = new ArrayList<>();
    private Runnable mConversationListChanged;

    /** The messages sent so far (what the peer receives). */
    public List<Message> getSentMessages() {
        return mSent;
    }

    /** Sends at once: the callback hears onAttached, onProgress(100) and onSuccess on the main thread. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message message = Message.obtain(targetId, type, content);
        mSent.add(message);
        updateConversation(type, targetId, null, content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(message);
                callback.onProgress(message, 100);
                callback.onSuccess(message);
            }
        });
    }

    /** The conversations held, the most recent first. */
    public List<Conversation> getConversationList() {
        return mConversations;
    }

    /** Heard (on the caller's thread) each time the conversation list changes; null stops it. */
    public void setConversationListChangedListener(Runnable listener) {
        mConversationListChanged = listener;
    }

    /** Brings the conversation to the top, made if new; a title or latest message given replaces the one held. */
    public Conversation updateConversation(Conversation.ConversationType type, String targetId, String title, MessageContent latest) {
        Conversation conversation = Conversation.obtain(type, targetId);
        for (Conversation each : mConversations) {
            if (each.getConversationType() == type && each.getTargetId().equals(targetId)) {
                conversation = each;
            }
        }
        mConversations.remove(conversation);
        mConversations.add(0, conversation);
        if (title != null) {
            conversation.setConversationTitle(title);
        }
        if (latest != null) {
            conversation.setLatestMessage(latest);
        }
        if (mConversationListChanged != null) {
            mConversationListChanged.run();
        }
        return conversation;
    }
}
