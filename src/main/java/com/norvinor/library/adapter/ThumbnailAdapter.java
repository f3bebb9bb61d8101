/*
 * Feeds a list of image paths to a list view. Each row is a OneKeyOperateView built in code rather
 * than inflated, and setPaths replaces the list and redraws.
 */
package com.norvinor.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvinor.library.ui.view.OneKeyOperateView;

import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {

    private List<String> paths;

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths == null ? null : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The view itself is the row and carries its holder as the tag, so binding a recycled
            // row only calls setImage with the new path.
            holder.thumbnail = new OneKeyOperateView(parent.getContext());
            convertView = holder.thumbnail;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = paths.get(position);
        holder.thumbnail.setImage(path);
        return convertView;
    }

    static class ViewHolder {
        OneKeyOperateView thumbnail;
    }
}
