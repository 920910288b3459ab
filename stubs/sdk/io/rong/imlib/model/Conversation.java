// Stand-in for RongCloud IMLib's Conversation: a chat with one user or a discussion group, with its
// title, latest message and (for a discussion) the members it was made with.
package io.rong.imlib.model;

import java.util.List;

public class Conversation {

    public enum ConversationType { PRIVATE, DISCUSSION }

    private ConversationType type;
    private String targetId;
    private String conversationTitle;
    private MessageContent latestMessage;
    private List<String> memberIdList;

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

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public List<String> getMemberIdList() {
        return memberIdList;
    }

    public void setMemberIdList(List<String> memberIdList) {
        this.memberIdList = memberIdList;
    }
}
