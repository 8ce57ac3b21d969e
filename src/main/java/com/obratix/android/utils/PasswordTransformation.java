/*
 * Setting this on a TextView replaces any masking transformation: getTransformation hands back the
 * same CharSequence object, and onFocusChanged does nothing.
 */
package com.obratix.android.utils;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * 账号、手机号输入框使用：原样显示输入内容（密码框另用 PasswordTransformationMethod）
 */
public class PasswordTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
            Rect previouslyFocusedRect) {
    }
}
