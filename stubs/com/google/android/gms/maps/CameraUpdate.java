// Stand-in for Google Maps' CameraUpdate: a camera move, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** A bounds move centres the box and takes the largest zoom at which it fits the map, inside the padding. */
    CameraPosition apply(GoogleMap map) {
        if (position != null) {
            return position;
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double width = Math.max(1, map.width() - 2 * padding);
        double height = Math.max(1, map.height() - 2 * padding);
        double spanX = GoogleMap.worldX(ne) - GoogleMap.worldX(sw);
        double spanY = GoogleMap.worldY(sw) - GoogleMap.worldY(ne);
        double zoom = Math.min(log2(width / (256 * spanX)), log2(height / (256 * spanY)));
        zoom = Math.max(2, Math.min(21, zoom));
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(centre, (float) zoom, 0, 0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
