/*
 * Global layout listener that, on its first callback, only unregisters itself from the image
 * view's tree observer.
 */
package com.obratix.android.utils;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ImageView imageView;

    ImageLayoutListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onGlobalLayout() {
        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
