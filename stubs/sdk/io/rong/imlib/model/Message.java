// Stand-in for RongCloud IMLib's Message: a message body sent in or received from a conversation.
package io.rong.imlib.model;

public class Message {

    private String targetId;
    private Conversation.ConversationType type;
    private MessageContent content;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.type = type;
        m.content = content;
        return m;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return type;
    }

    public MessageContent getContent() {
        return content;
    }
}
