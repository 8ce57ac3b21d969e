/*
 * Holds an int status and swaps between two drawables read from attributes. Each click flips the
 * status between 1 and 0, updates the image through setStatus, then passes the new value to the
 * listener.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obratix.android.utils.ResourceHelper.AttrRes;

/**
 * 两态图片开关（如账号列表的展开/收起）：点击切换状态，1 为展开，0 为收起
 */
public class SwitchImg extends ImageView {
    private int status;
    private Drawable imgShow;
    private Drawable imgHide;
    private OnStatusChangeListener onStatusChangeListener;

    public interface OnStatusChangeListener {
        void OnStatusChange(View view, int status);
    }

    public SwitchImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgShow = readDrawable(context, attrs, AttrRes.switchImageImgShow);
        imgHide = readDrawable(context, attrs, AttrRes.switchImageImgHide);
        // Starts at 0, so the imgHide drawable shows first.
        setStatus(0);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any status other than 1 flips to 1, e.g. after setStatus(5) a click gives 1.
                setStatus(status == 1 ? 0 : 1);
                // Called after setStatus, so the listener sees the new status and image.
                if (onStatusChangeListener != null) {
                    onStatusChangeListener.OnStatusChange(view, status);
                }
            }
        });
    }

    /**
     * Returns null when the attribute is not set.
     */
    private static Drawable readDrawable(Context context, AttributeSet attrs, int attr) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    /**
     * Holds one listener; setting another replaces the previous one.
     */
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        onStatusChangeListener = listener;
    }

    /**
     * 只改状态和图片，不通知监听者
     */
    public void setStatus(int status) {
        this.status = status;
        Drawable img = status == 1 ? imgShow : imgHide;
        // A missing drawable leaves whatever image was shown before.
        if (img != null) {
            setImageDrawable(img);
        }
    }
}
