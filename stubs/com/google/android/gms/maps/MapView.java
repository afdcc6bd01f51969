// Stand-in for Google Maps' MapView (play-services-maps is not runnable here): a plain view that
// hands its GoogleMap to getMapAsync and draws the map's lines, circles and markers on a plain background;
// a tap near a marker reports it to the map's marker listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "MapView.camera";
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xffe5ecdf);
    }

    /** The map is handed over on the main thread, after the caller returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Restores the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.camera = new CameraPosition(new LatLng(camera[0], camera[1]),
                    (float) camera[2], (float) camera[3], (float) camera[4]);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.camera;
        outState.putDoubleArray(CAMERA_KEY, new double[]{camera.target.latitude,
                camera.target.longitude, camera.zoom, camera.tilt, camera.bearing});
    }

    /** Nothing runs live between onResume and onPause in the stand-in. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** A camera move still under way ends without callbacks. */
    public void onDestroy() {
        map.stopMove(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.polylines) {
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                PointF point = map.toScreen(line.points.get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Circle circle : map.circles) {
            PointF point = map.toScreen(circle.center);
            paint.setColor(circle.fillColor);
            canvas.drawCircle(point.x, point.y, map.metresToPixels(circle.radius, circle.center.latitude), paint);
        }
        paint.setColor(Color.RED);
        for (Marker marker : map.markers) {
            PointF point = map.toScreen(marker.getPosition());
            Bitmap icon = marker.iconBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, point.x - marker.anchorU() * icon.getWidth(),
                        point.y - marker.anchorV() * icon.getHeight(), null);
            } else {
                canvas.drawCircle(point.x, point.y, 12 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    /** A tap within 24 dp of a marker's point taps the topmost such marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                PointF point = map.toScreen(map.markers.get(i).getPosition());
                if (Math.hypot(point.x - event.getX(), point.y - event.getY()) <= reach) {
                    map.markerTapped(map.markers.get(i));
                    break;
                }
            }
        }
        return true;
    }
}
