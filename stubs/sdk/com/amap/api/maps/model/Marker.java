// Stand-in for AMap's Marker: a marker on an AMap, with the object the app attaches to it.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private static int sCount;

    private final AMap map;
    private final String id = "Marker" + ++sCount;
    private LatLng position;
    private Object object;

    public Marker(AMap map) {
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }
}
