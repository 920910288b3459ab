// Stand-in for AMap's MarkerOptions: how a new marker looks.
package com.amap.api.maps.model;

public class MarkerOptions {

    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * The offset here and draggable below are ignored; AMap's MarkerOptions keeps both.
     */
    public MarkerOptions setInfoWindowOffset(int x, int y) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
