// Stand-in for Google Maps for Android (play-services-maps needs Google Play services, which the host here lacks): on/off switches for map controls.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * All three start false here; the real map starts with them on.
     */
    private boolean myLocationButtonEnabled;
    private boolean compassEnabled;
    private boolean mapToolbarEnabled;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
