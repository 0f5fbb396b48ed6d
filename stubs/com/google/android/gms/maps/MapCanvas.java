// Stand-in for Google Maps for Android (play-services-maps needs Google Play services, which the host here lacks): the view that draws a GoogleMap and reports taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapCanvas extends View {
    private static final float MARKER_RADIUS = 12f;

    private final GoogleMap map;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setClickable(true);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(6f);
        linePaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.RED);
        markerPaint.setStyle(Paint.Style.FILL);
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2.0, map.getCameraZoom()));
    }

    /** Screen x and y of a position, around the camera target. */
    private float[] toScreen(LatLng point) {
        LatLng target = map.getCameraTarget();
        double dpp = degreesPerPixel();
        float x = (float) (getWidth() / 2.0 + (point.longitude - target.longitude) / dpp);
        // Latitude is mapped linearly here, unlike the real map's Web Mercator projection, so
        // north-south placement differs from the real map away from the equator.
        float y = (float) (getHeight() / 2.0 - (point.latitude - target.latitude) / dpp);
        return new float[] {x, y};
    }

    /** The position at screen x and y: the inverse of toScreen. */
    private LatLng fromScreen(float x, float y) {
        LatLng target = map.getCameraTarget();
        double dpp = degreesPerPixel();
        double lng = target.longitude + (x - getWidth() / 2.0) * dpp;
        double lat = target.latitude - (y - getHeight() / 2.0) * dpp;
        return new LatLng(lat, lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A flat background stands in for map tiles.
        canvas.drawColor(Color.rgb(232, 232, 224));
        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                float[] a = toScreen(points.get(i - 1));
                float[] b = toScreen(points.get(i));
                canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
            } else {
                canvas.drawCircle(p[0], p[1], MARKER_RADIUS, markerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            // Any touch release counts as a tap, and no drag or pinch moves the camera, unlike the
            // real map's pan and zoom gestures.
            case MotionEvent.ACTION_UP:
                performClick();
                GoogleMap.OnMapClickListener listener = map.getOnMapClickListener();
                if (listener != null) {
                    listener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
