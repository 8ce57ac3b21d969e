/*
 * Shows a dropdown under an anchor view that lists the names in CountryCodes.countries. Picking a
 * name stores its position as CountryCodes.countryIndex, shows the name in the given TextView and
 * closes the list. Each show builds a new popup, sized from two other views, and release dismisses
 * it and drops the reference.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obratix.android.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家/地区选择弹窗：列出 CountryCodes.countries，选中后更新 countryIndex 和 areaName
 */
public class CountryPopup {

    private Context context;
    private TextView areaName;
    /**
     * Only its width is read, as the popup width.
     */
    private View widthView;
    /**
     * Half of its height becomes the popup height.
     */
    private View heightView;
    private View anchorView;
    private PopupWindow popupWindow;

    public CountryPopup(Context context, TextView areaName, View widthView, View heightView, View anchorView) {
        this.context = context;
        this.areaName = areaName;
        this.widthView = widthView;
        this.heightView = heightView;
        this.anchorView = anchorView;
    }

    public void show() {
        // A call while the popup is already open does nothing, so repeated taps don't stack a
        // second list.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        List names = new ArrayList();
        for (int i = 0; i < CountryCodes.countries.size(); i++) {
            names.add(((CountryInfo) CountryCodes.countries.get(i)).getCountryName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The list position equals the index in CountryCodes.countries, because the names
                // were added in that order.
                CountryCodes.countryIndex = position;
                areaName.setText(((CountryInfo) CountryCodes.countries.get(position)).getCountryName());
                popupWindow.dismiss();
            }
        });
        // same shape as Login_RegActivity's account dropdown
        popupWindow = new PopupWindow(listView, widthView.getWidth(), (int) (heightView.getHeight() * 0.5f));
        // A background drawable is set along with focusable and outside-touchable so that a tap
        // outside the list closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Does the same as show.
     */
    public void showNowActionDialog() {
        show();
    }

    /**
     * Can be called more than once; the null check skips the dismiss once the popup is gone, and a
     * later show builds a new one.
     */
    public void release() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
