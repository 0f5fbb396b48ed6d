package com.zenletia.fakegpslocation.instrumentation;

import android.content.Context;

import com.zenletia.fakegpslocation.R;
import com.google.maps.GeoApiContext;

import java.lang.reflect.Method;

public class GeolocationHelper {


    /**
     * Requests made with this context are limited to 3 per second. The API key comes from the
     * google_maps_key string resource.
     */
    public static GeoApiContext getGeoContext(Context context) {
        GeoApiContext geoApiContext = new GeoApiContext();
        // The system property maps.api.base.url points the requests at another server, such as
        // the local stand-in; the client only takes it through its package-private test setter.
        String baseUrl = System.getProperty("maps.api.base.url");
        if (baseUrl != null) {
            try {
                Method setBaseUrl = GeoApiContext.class.getDeclaredMethod("setBaseUrlForTesting", String.class);
                setBaseUrl.setAccessible(true);
                setBaseUrl.invoke(geoApiContext, baseUrl);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        return geoApiContext.setQueryRateLimit(3).setApiKey(context.getString(R.string.google_maps_key));
    }
}
