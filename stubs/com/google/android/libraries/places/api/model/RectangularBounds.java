// Stand-in for the Places SDK's RectangularBounds (a location bias; nothing in the app makes one).
package com.google.android.libraries.places.api.model;

public final class RectangularBounds {
    private RectangularBounds() {
    }
}
