/*
 * Static checks of what the app may do right now: whether it holds the mock-location app-op, may
 * draw over other apps, or holds a location permission. It also gives the geodesic distance
 * between two stored positions. Each method asks the platform on every call and keeps no state of
 * its own.
 */
package com.zenletia.fakegpslocation.instrumentation;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.zenletia.fakegpslocation.models.LocationPosition;

public class LocationUtils {

    /**
     * True when this app is the one chosen as mock location app in the developer options.
     */
    public static boolean isMockLocationEnabled(Context context) {
        // A null service counts as not allowed, so the check returns false rather than throwing.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a denied or errored mode as a value, and only MODE_ALLOWED counts
        // as enabled.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Distance in metres.
     */
    public static float distanceBetween(LocationPosition start, LocationPosition end) {
        float[] results = new float[1];
        // The call writes the distance in metres into results[0], which is why a one-element array
        // is enough.
        Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), results);
        return results[0];
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasLocationPermissions(Context context) {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
