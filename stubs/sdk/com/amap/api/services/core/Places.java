// Part of the AMap search stand-in: the search server's data, the places in /places.json on the
// classpath ({name, address, city, province, lat, lng}); reverse geocoding and POI search answer from it.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    private static JSONArray sPlaces;

    private static synchronized JSONArray places() {
        if (sPlaces == null) {
            try (InputStream in = Places.class.getResourceAsStream("/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                sPlaces = new JSONArray(out.toString("UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sPlaces;
    }

    /** The place nearest to the point. */
    public static JSONObject nearest(LatLonPoint p) {
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < places().length(); i++) {
            JSONObject o = places().optJSONObject(i);
            double dx = (o.optDouble("lng") - p.getLongitude()) * Math.cos(Math.toRadians(p.getLatitude()));
            double dy = o.optDouble("lat") - p.getLatitude();
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = o;
            }
        }
        return best;
    }

    /** The places whose name or address holds the keyword, in the city (any city when it is empty). */
    public static List<PoiItem> search(String keyword, String city) {
        List<PoiItem> found = new ArrayList<>();
        for (int i = 0; i < places().length(); i++) {
            JSONObject o = places().optJSONObject(i);
            String name = o.optString("name");
            String address = o.optString("address");
            boolean inCity = city.isEmpty() || o.optString("city").replace("市", "").equals(city.replace("市", ""));
            if (inCity && (name.contains(keyword) || address.contains(keyword))) {
                found.add(new PoiItem(name, address, new LatLonPoint(o.optDouble("lat"), o.optDouble("lng"))));
            }
        }
        return found;
    }
}
