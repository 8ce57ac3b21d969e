/*
 * Scales bitmaps to a target size and sets them on image views, taking the size from the view's
 * current dimensions.
 */
package com.obratix.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片操作工具
 *
 */
public class ImageUtils {
    /**
     * 生成指定尺寸的图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null)
            return null;
        // Non-positive sizes return the source unchanged; this happens when a view has not been
        // laid out yet and reports 0.
        if(newHeight <= 0 || newWidth <= 0) {
            return bitmap;
        }
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        // The source is recycled when a new bitmap was made, so callers must not use it
        // afterwards.
        if(bitmap != newBitmap)
            bitmap.recycle();
        return newBitmap;
    }

    public static void setScaledImage(ImageView imageView, Bitmap source) {
        if(imageView != null && source != null) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(imageView));
            imageView.setImageBitmap(scaleBitmap(source, imageView.getWidth(), imageView.getHeight()));
        }
    }
}
