// Stand-in for RongCloud's LocationMessage: a shared place (coordinates and its name).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    private String poi;

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage m = new LocationMessage();
        m.poi = poi;
        return m;
    }

    public String getPoi() {
        return poi;
    }
}
