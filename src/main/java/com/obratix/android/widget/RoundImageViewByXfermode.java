/*
 * Draws the normal ImageView content into an offscreen layer, then paints a mask bitmap over it
 * with DST_IN, so only pixels under the mask's opaque shape remain. The mask is built on first
 * draw and reused until the width or height changes. Radius and type are read once from two styled
 * attributes in the constructor.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.obratix.android.utils.ResourceHelper.AttrRes;

/**
 * 圆角（type=1，默认）或圆形（type=0）图片：用 DST_IN 蒙版裁掉圆角以外的部分
 */
public class RoundImageViewByXfermode extends ImageView {
    private static final int TYPE_CIRCLE = 0;
    private static final int TYPE_ROUND = 1;

    private int type;
    private float borderRadius;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mask;

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default radius of 10dp in pixels, e.g. 30px at a density of 3.0.
        float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Each attribute is read from its own one-element array, so index 0 is always that
        // attribute.
        TypedArray radiusArray = context.obtainStyledAttributes(attrs, new int[]{AttrRes.roundImageViewBorderRadius});
        borderRadius = radiusArray.getDimension(0, defaultRadius);
        radiusArray.recycle();
        TypedArray typeArray = context.obtainStyledAttributes(attrs, new int[]{AttrRes.roundImageViewType});
        type = typeArray.getInt(0, TYPE_ROUND);
        typeArray.recycle();
        // DST_IN keeps what is already drawn only where the mask has alpha, scaled by that alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no drawable, or before the view has a size, it draws plainly with no layer or mask.
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer confines DST_IN to this image; drawn straight onto the view's
        // canvas, the mask would also clear what lies beneath the view.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
            mask = createMask(width, height);
        }
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(layer);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (type == TYPE_CIRCLE) {
            // Radius is half the shorter side, e.g. 200x100 gives a circle of radius 50 at (100,
            // 50); both ends outside it are cleared.
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        } else {
            // Any type other than 0, not only 1, gives the rounded rectangle.
            canvas.drawRoundRect(new RectF(0, 0, width, height), borderRadius, borderRadius, paint);
        }
        return bitmap;
    }
}
