// Stand-in for Google Maps' GoogleMap (play-services-maps is not runnable here): keeps the markers,
// lines, circles and camera that MapView draws, and calls its listeners when a camera move ends or a marker
// is tapped.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int[] padding = new int[4];
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, removed -> {
            polylines.remove(removed);
            view.invalidate();
        });
        polylines.add(line);
        view.invalidate();
        return line;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, removed -> {
            circles.remove(removed);
            view.invalidate();
        });
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in draws one plain map whatever the type. */
    public void setMapType(int type) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Moves at once; the idle listener hears of it on the main thread. */
    public void moveCamera(CameraUpdate update) {
        stopMove(true);
        camera = update.apply(this);
        view.invalidate();
        handler.post(this::cameraIdle);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 500, null);
    }

    /**
     * The camera reaches its target durationMs later, on the main thread, and the callback's
     * onFinish runs; a newer move before that cancels this one (onCancel).
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        final CameraPosition target = update.apply(this);
        stopMove(true);
        pendingCallback = callback;
        pendingMove = () -> {
            CancelableCallback finished = pendingCallback;
            pendingMove = null;
            pendingCallback = null;
            camera = target;
            view.invalidate();
            if (finished != null) {
                finished.onFinish();
            }
            cameraIdle();
        };
        handler.postDelayed(pendingMove, durationMs);
    }

    void stopMove(boolean notify) {
        CancelableCallback cancelled = pendingCallback;
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
        }
        pendingMove = null;
        pendingCallback = null;
        if (notify && cancelled != null) {
            cancelled.onCancel();
        }
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** A tap on a marker goes to the listener; unless it consumes the tap, the camera centres on it. */
    void markerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder(camera).target(marker.getPosition()).build()));
        }
    }

    int width() {
        return (view.getWidth() > 0 ? view.getWidth() : 256) - padding[0] - padding[2];
    }

    int height() {
        return (view.getHeight() > 0 ? view.getHeight() : 256) - padding[1] - padding[3];
    }

    /** Where a position lies on the view for the current camera (Web Mercator, no rotation). */
    PointF toScreen(LatLng point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        float centreX = padding[0] + width() / 2f, centreY = padding[1] + height() / 2f;
        return new PointF((float) ((worldX(point) - worldX(camera.target)) * scale) + centreX,
                (float) ((worldY(point) - worldY(camera.target)) * scale) + centreY);
    }

    /** How many pixels one metre takes at a latitude for the current camera. */
    float metresToPixels(double metres, double latitude) {
        return (float) (metres * 256 * Math.pow(2, camera.zoom)
                / (40075016.686 * Math.cos(Math.toRadians(latitude))));
    }

    static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    static double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
