// Stand-in for RongCloud's RichContentMessage: a picture-and-text message body.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    private String content;

    /**
     * Title and imageUrl are dropped; only content is kept.
     */
    public static RichContentMessage obtain(String title, String content, String imageUrl) {
        RichContentMessage m = new RichContentMessage();
        m.content = content;
        return m;
    }

    public String getContent() {
        return content;
    }
}
