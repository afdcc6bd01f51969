// Stand-in for Google Maps' Polyline: a line kept by the map stand-in (GoogleMap), drawn by MapView.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    public final List<LatLng> points;
    public final int color;
    public final float width;
    private final Consumer<Polyline> onRemove;

    /** Made by GoogleMap.addPolyline from a copy of the options' points. */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.color;
        this.width = options.width;
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
