/*
 * Inflates its own layout into itself and keeps references to the checkbox and the two buttons.
 * Callers can only read the checked state and set the two click listeners.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.android.utils.ResourceHelper.LayoutRes;

/**
 * “我已同意服务条款和隐私政策”：勾选框加两个协议按钮
 */
public class CheckBoxAgreeLayout extends LinearLayout {
    private CheckBox agreeCheckBox;
    private View agreementButton;
    private View privacyButton;

    public CheckBoxAgreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // lookups below can find them.
        LayoutInflater.from(context).inflate(LayoutRes.customCheckboxAgree, this, true);
        // If the layout lacks one of these ids, findViewById returns null and later calls on that
        // field throw.
        agreeCheckBox = (CheckBox) findViewById(IdRes.idCheckboxAgreeCustom);
        agreementButton = findViewById(IdRes.idButtonAgreementCustom);
        privacyButton = findViewById(IdRes.idButtonAgreementPrivacy);
    }

    /**
     * No change listener is exposed, so callers read this when they need it, for example on
     * submit.
     */
    public boolean isChecked() {
        return agreeCheckBox.isChecked();
    }

    /**
     * 服务条款按钮
     */
    public void setButtonOnClickListener(View.OnClickListener listener) {
        agreementButton.setOnClickListener(listener);
    }

    /**
     * 隐私政策按钮
     */
    public void setPrivacyButtonOnClickListener(View.OnClickListener listener) {
        privacyButton.setOnClickListener(listener);
    }
}
