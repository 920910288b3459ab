// Stand-in for AMap's UiSettings: the map's own controls.
package com.amap.api.maps;

public class UiSettings {

    private boolean zoomControlsEnabled = true;

    /**
     * The setting is only stored, and no zoom buttons are drawn either way.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
