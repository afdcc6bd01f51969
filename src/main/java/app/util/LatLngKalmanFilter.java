/*
 * Smooths a stream of position fixes with one Kalman variance shared by latitude and longitude.
 * The first update seeds the state. Each later update grows the variance with the elapsed
 * milliseconds, then blends in the new fix by a gain derived from its accuracy.
 */
package app.util;

public class LatLngKalmanFilter {

    private final float noisePerSecond;
    private final float scale;
    private float variance;
    private double lat;
    private double lng;
    private long timestamp;

    public LatLngKalmanFilter(float noisePerSecond) {
        this.scale = 1.0f;
        this.noisePerSecond = noisePerSecond;
        this.variance = -1.0f;
    }

    public void update(double latitude, double longitude, float accuracy, long currentTimestamp) {
        accuracy = accuracy < 1.0f ? 1.0f : accuracy;
        if (variance < 0.0f) {
            timestamp = currentTimestamp;
            lat = latitude;
            lng = longitude;
            variance = accuracy * accuracy;
        } else {
            long duration = currentTimestamp - timestamp;
            if (duration > 0) {
                variance += duration * noisePerSecond * noisePerSecond / 1000.0f;
                timestamp = currentTimestamp;
            }

            // Example: variance 16 plus 2000 ms at noise 3 adds 18, giving 34. A fix with accuracy
            // 5 then gives a gain of 34/59, about 0.58, and the variance drops to about 14.4.
            float gain = variance / (variance + scale * (accuracy * accuracy));
            lat += gain * (latitude - lat);
            lng += gain * (longitude - lng);
            variance = (1.0f - gain * scale) * variance;
        }
    }

    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }
}
