package com.zenletia.fakegpslocation.instrumentation;

import android.content.Context;

import com.zenletia.fakegpslocation.R;
import com.google.maps.GeoApiContext;

public class GeolocationHelper {


    /**
     * Requests made with this context are limited to 3 per second. The API key comes from the
     * google_maps_key string resource.
     */
    public static GeoApiContext getGeoContext(Context context) {
        GeoApiContext geoApiContext = new GeoApiContext();

        return geoApiContext.setQueryRateLimit(3).setApiKey(context.getString(R.string.google_maps_key));
    }
}
