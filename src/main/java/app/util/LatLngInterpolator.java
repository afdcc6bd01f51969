/*
 * Two ways to compute the point a given fraction of the way from a to b. ShortestPathInterpolator
 * wraps longitude across the 180th meridian, and LinearInterpolator blends both coordinates
 * directly.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class ShortestPathInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;

            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // Example: a at longitude 170 and b at -170 give a delta of -340, which becomes
                // 20, so fraction 0.5 yields 180 rather than 0.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class LinearInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double latA = a.latitude;
            double latB = b.latitude;
            double lngA = a.longitude;
            double lngB = b.longitude;
            double lat = (latB - latA) * fraction + latA;
            double lng = (lngB - lngA) * fraction + lngA;
            return new LatLng(lat, lng);
        }

    }
}
