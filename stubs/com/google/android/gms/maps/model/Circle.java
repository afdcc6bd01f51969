// Stand-in for Google Maps' Circle: a filled circle kept by the map stand-in (GoogleMap), drawn by MapView.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Circle {
    public final LatLng center;
    public final double radius;
    public final int fillColor;
    private final Consumer<Circle> onRemove;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options, Consumer<Circle> onRemove) {
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
