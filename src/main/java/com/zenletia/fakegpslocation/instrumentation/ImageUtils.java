package com.zenletia.fakegpslocation.instrumentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ImageUtils {

    /**
     * Draws the drawable at its own size into a new bitmap; null when the resource has no drawable.
     */
    public static Bitmap getBitmapFromResource(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // Colour and some other drawables report -1; the floor of 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable's bounds start empty, so without this nothing would be drawn.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
