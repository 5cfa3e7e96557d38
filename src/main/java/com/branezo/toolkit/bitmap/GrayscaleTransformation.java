/*
 * Renders a Glide-loaded bitmap without colour. transform draws the source onto a pooled bitmap of
 * the same size through a zero-saturation colour matrix. updateDiskCacheKey, equals and hashCode
 * all rest on the fixed ID, so Glide treats every instance as one and the same transformation when
 * caching.
 */
package com.branezo.toolkit.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide transformation that draws the image in shades of grey.
 */
public class GrayscaleTransformation extends BitmapTransformation {

    /**
     * Fixed key fed to the disk cache and to hashCode; changing it makes lookups miss the grey
     * images cached under the old key.
     */
    private static final String ID = "com.branezo.toolkit.bitmap.GrayscaleTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // getConfig can return null, and pool.get needs a config, so ARGB_8888 is the fallback.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // The output keeps the source's width and height; outWidth and outHeight are not used.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance, so red, green and blue become equal while
        // alpha is kept.
        grey.setSaturation(0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
