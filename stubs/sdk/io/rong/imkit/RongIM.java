// Stand-in for RongCloud IMKit's RongIM. connect() accepts only a token the app's server issued
// (userId + "@" + the first 16 hex chars of SHA-256 over "travelbank-im:" + userId). It keeps the
// listeners and providers the app registers and calls them as the IM does, and opens the IM pages
// with rong://<package>/... VIEW intents. receiveMessage / receivePush are how a peer's message
// or a push arrives (the IM's side of the wire; tests call them).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.notification.PushNotificationMessage;

public class RongIM {

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, ConversationType type, UserInfo user);
    }

    private static RongIM sInstance;
    static RongIMClient.ConnectionStatusListener sStatusListener;
    static LocationProvider sLocationProvider;
    static ConversationBehaviorListener sBehaviorListener;
    public static UserInfoProvider sUserInfoProvider;
    private static RongIMClient.OnReceivePushMessageListener sPushListener;
    private static RongIMClient.OnReceiveMessageListener sMessageListener;

    private final RongIMClient mClient = new RongIMClient();
    private OnReceiveUnreadCountChangedListener mUnreadListener;
    private List<ConversationType> mUnreadTypes;
    private final Map<String, Integer> mUnread = new HashMap<>();
    final Map<ConversationType, InputProvider.ExtendProvider[]> mExtendProviders = new HashMap<>();

    public static void init(Context context) {
        RongContext.init(context);
        sInstance = new RongIM();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        int at = token == null ? -1 : token.lastIndexOf('@');
        final String userId = at < 0 ? null : token.substring(0, at);
        // No network connection is made: the token is checked locally against the hash, and one
        // with no '@' gets onTokenIncorrect, whereas RongCloud's server validates tokens.
        final boolean valid = userId != null && token.equals(userId + "@" + sha256Hex("travelbank-im:" + userId).substring(0, 16));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    callback.onSuccess(userId);
                    status(ConnectionStatus.CONNECTED);
                } else {
                    callback.onTokenIncorrect();
                }
            }
        });
    }

    private static String sha256Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void status(ConnectionStatus status) {
        if (sStatusListener != null) {
            sStatusListener.onChanged(status);
        }
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        sPushListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sMessageListener = listener;
    }

    /**
     * isCacheUserInfo is ignored here, while RongIM caches the provider's answers when it is true.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    /** A peer's message arrives: its conversation comes to the top, the receive listener hears it, then the unread count grows. */
    public static void receiveMessage(Message message) {
        sInstance.mClient.updateConversation(message.getConversationType(), message.getTargetId(), null, message.getContent());
        if (sMessageListener != null) {
            // The left count is always 0 here, whereas RongIM passes how many messages remain in
            // the current batch.
            sMessageListener.onReceived(message, 0);
        }
        RongIM im = sInstance;
        if (im.mUnreadTypes != null && im.mUnreadTypes.contains(message.getConversationType())) {
            Integer n = im.mUnread.get(message.getTargetId());
            im.mUnread.put(message.getTargetId(), n == null ? 1 : n + 1);
            im.unreadChanged();
        }
    }

    /** A push arrives for the app (sent while it was not connected). */
    public static void receivePush(PushNotificationMessage message) {
        if (sPushListener != null) {
            sPushListener.onReceivePushMessage(message);
        }
    }

    /** The account logs in on another device: this one is kicked off. */
    public static void kickOff() {
        status(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, ConversationType... types) {
        mUnreadListener = listener;
        mUnreadTypes = Arrays.asList(types);
    }

    void clearUnread(String targetId) {
        if (mUnread.remove(targetId) != null) {
            unreadChanged();
        }
    }

    private void unreadChanged() {
        int total = 0;
        for (int n : mUnread.values()) {
            total += n;
        }
        if (mUnreadListener != null) {
            mUnreadListener.onMessageIncreased(total);
        }
    }

    public RongIMClient getRongIMClient() {
        return mClient;
    }

    public void resetInputExtensionProvider(ConversationType type, InputProvider.ExtendProvider[] providers) {
        mExtendProviders.put(type, providers);
    }

    public void startConversationList(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, page(context, "conversationlist").build()));
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        mClient.updateConversation(ConversationType.PRIVATE, targetId, null, null);
        startConversation(context, ConversationType.PRIVATE, targetId, title);
    }

    /** Makes a discussion (a new id, as the IM's server gives) of the given members and opens it. */
    public void createDiscussionChat(Context context, List<String> userIds, String title) {
        String id = UUID.randomUUID().toString();
        mClient.updateConversation(ConversationType.DISCUSSION, id, title, null).setMemberIdList(new ArrayList<>(userIds));
        startConversation(context, ConversationType.DISCUSSION, id, title);
    }

    public void startConversation(Context context, ConversationType type, String targetId, String title) {
        Uri uri = page(context, "conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private static Uri.Builder page(Context context, String path) {
        return Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath(path);
    }

    public void disconnect() {
        status(ConnectionStatus.DISCONNECTED);
    }

    /**
     * Same as disconnect here; RongIM's logout also stops push delivery, which this stub does not
     * model.
     */
    public void logout() {
        status(ConnectionStatus.DISCONNECTED);
    }
}
