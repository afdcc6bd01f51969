// Stand-in for Play services' LocationAvailability (never reported by the stand-in client).
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
