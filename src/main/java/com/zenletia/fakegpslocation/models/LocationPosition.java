package com.zenletia.fakegpslocation.models;

import android.content.Context;
import android.util.Log;

import co.uk.rushorm.core.RushObject;
import co.uk.rushorm.core.RushSearch;

import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

/**
 * Coordinates are kept as strings and parsed on each get. The no-arg constructor leaves them null,
 * so they must be set before getLatitude or getLongitude is called.
 */
public class LocationPosition extends RushObject {
    public static final String TAG = "LocationPosition";

    private String latitude;
    private String longitude;

    public LocationPosition() {
    }

    public LocationPosition(double latitude, double longitude) {
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
    }

    public double getLatitude() {
        return Double.parseDouble(latitude);
    }

    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public double getLongitude() {
        return Double.parseDouble(longitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    /**
     * The input order is kept, so the route points follow the order of the given list.
     */
    private static List<LocationPosition> toPositions(List<LatLng> list) {
        List<LocationPosition> positions = new LinkedList<>();
        for (LatLng latLng : list) {
            positions.add(new LocationPosition(latLng.latitude, latLng.longitude));
        }
        return positions;
    }

    /**
     * Existing rows are deleted first so an earlier route cannot mix with this one. Both progress
     * indexes restart at 0 to match the new first point.
     */
    public static void generatePointsTravel(Context context, List<LatLng> list) {
        clear();
        Log.d(TAG, "generatePointsTravel()");
        PreferencesUtils.setIndexTravel(context, 0);
        PreferencesUtils.setIndexPosition(context, 0);
        List<LocationPosition> positions = toPositions(list);
        for (LocationPosition position : positions) {
            position.save();
        }
        // An empty list still clears the stored route, but leaves the last mock position
        // unchanged.
        if (!list.isEmpty()) {
            PreferencesUtils.setLastMockPosition(context, list.get(0).latitude, list.get(0).longitude);
        }
    }

    /**
     * Loads every LocationPosition row and deletes them one at a time.
     */
    public static void clear() {

        List<LocationPosition> positionList = new RushSearch().find(LocationPosition.class);
        for (LocationPosition position : positionList) {
            position.delete();
        }
    }
}
