/*
 * Backs a list view with the public mList of strings. Each row shows one entry, and its delete
 * button reports the row's position to a single DelOnClickListener. The adapter never removes
 * entries itself; callers change mList and then call notifyDataSetChanged so the count and rows
 * match.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.android.utils.ResourceHelper.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 已记住的账号列表：每行一个用户名和一个删除按钮
 */
public class UserAutoViewAdapter extends BaseAdapter {
    private Context context;
    public List<String> mList = new ArrayList<String>();
    private DelOnClickListener delOnClickListener;

    public interface DelOnClickListener {
        void delOnClick(View view, int position);
    }

    public UserAutoViewAdapter(Context context) {
        this.context = context;
    }

    public void setDelOnClickListener(DelOnClickListener listener) {
        delOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries before it are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both views are refilled below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes.itemUserauto, parent, false);
        }
        TextView userText = (TextView) convertView.findViewById(IdRes.idItemUserautoUser);
        userText.setText(mList.get(position));
        // The listener is set again on each bind because a recycled row may last have shown
        // another position; each listener captures its own position.
        convertView.findViewById(IdRes.idItemUseraotuDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete taps before setDelOnClickListener is called do nothing.
                if (delOnClickListener != null) {
                    delOnClickListener.delOnClick(view, position);
                }
            }
        });
        return convertView;
    }
}
