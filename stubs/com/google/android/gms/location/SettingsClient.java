// Stand-in for Play services' location SettingsClient (no settings check is made through it).
package com.google.android.gms.location;

public final class SettingsClient {
    SettingsClient() {
    }
}
