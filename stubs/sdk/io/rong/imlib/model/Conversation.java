// Stand-in for RongCloud IMLib's Conversation: a chat with one user or a discussion group.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType { PRIVATE, DISCUSSION }

    private ConversationType type;
    private String targetId;

    public static Conversation obtain(ConversationType type, String targetId) {
        Conversation c = new Conversation();
        c.type = type;
        c.targetId = targetId;
        return c;
    }

    public String getTargetId() {
        return targetId;
    }

    public ConversationType getConversationType() {
        return type;
    }
}
