// Stand-in for RongCloud's ImageMessage: an image message body (thumbnail and image URIs).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private Uri remoteUri;

    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage m = new ImageMessage();
        m.remoteUri = localUri;
        return m;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }
}
