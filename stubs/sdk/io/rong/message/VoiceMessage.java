// Stand-in for RongCloud's VoiceMessage: a voice clip message body.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private Uri uri;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        return m;
    }

    public Uri getUri() {
        return uri;
    }
}
