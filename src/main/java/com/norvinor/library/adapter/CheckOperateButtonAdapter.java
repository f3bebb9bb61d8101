/*
 * Shows a list of CheckOperateView buttons, one per CheckOperateButtonBean, building each view in
 * code rather than from a layout. Binding only hands the bean to the view, so the view decides how
 * it looks and acts. setItems replaces the list and refreshes.
 */
package com.norvinor.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvinor.library.bean.CheckOperateButtonBean;
import com.norvinor.library.ui.view.CheckOperateView;

import java.util.List;

public class CheckOperateButtonAdapter extends BaseAdapter {
    private List<CheckOperateButtonBean> items;

    public List<CheckOperateButtonBean> getItems() {
        return items;
    }

    public void setItems(List<CheckOperateButtonBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ButtonViewHolder buttonViewHolder;
        if (convertView == null) {
            buttonViewHolder = new ButtonViewHolder();
            // The view is the whole row, and the holder is stored on it as its tag for reuse.
            CheckOperateView operateButton = new CheckOperateView(parent.getContext());
            buttonViewHolder.operateButton = operateButton;
            operateButton.setTag(buttonViewHolder);
            convertView = operateButton;
        } else {
            buttonViewHolder = (ButtonViewHolder) convertView.getTag();
        }
        // items is non-null here, because getCount returns 0 when no list is set.
        CheckOperateButtonBean checkOperateButtonBean = items.get(position);
        buttonViewHolder.operateButton.setOperateButtonBean(checkOperateButtonBean);
        return convertView;
    }

    static class ButtonViewHolder {
        CheckOperateView operateButton;
    }
}
