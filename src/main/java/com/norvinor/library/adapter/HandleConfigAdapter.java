/*
 * Backs a list view of handle configurations, building one row per HandleConfig with rename, use,
 * edit, copy and delete controls. The list comes from setConfigs or is created by the first
 * addConfig, and every method that changes it calls notifyDataSetChanged so the list view redraws.
 * Row clicks go to an optional OnOperateListener with the config id and row position. The use
 * button also switches the active map through HandleManager and marks that row as the only one in
 * use. Config id 0 gets no rename, no editor and no delete button.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.library.HandleManager;
import com.norvinor.library.bean.HandleConfig;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.ui.HandleConfigManager;

import java.util.ArrayList;
import java.util.List;

public class HandleConfigAdapter extends BaseAdapter {
    /**
     * Stored by reference: setConfigs keeps the caller's list, and addConfig and removeConfig
     * change that same list in place, so the caller sees the changes.
     */
    private List<HandleConfig> configs;
    private OnOperateListener listener;

    /**
     * Marks each row whose id equals id as in use and clears the flag on every other row. For
     * example, ids [0, 3, 5] with id 3 give [false, true, false]. If ids repeat, every matching
     * row is marked.
     */
    private void selectUsing(int id) {
        if (configs == null) return;
        for (HandleConfig item : configs) {
            item.setUsing(item.getId() == id);
        }
        notifyDataSetChanged();
    }

    public void addConfig(HandleConfig config) {
        // Creating the list on the first add lets rows be added before setConfigs has ever been
        // called.
        if (configs == null) {
            configs = new ArrayList<>();
        }
        configs.add(config);
        notifyDataSetChanged();
    }

    public List<HandleConfig> getConfigs() {
        return configs;
    }

    @Override
    public int getCount() {
        return configs == null ? 0 : configs.size();
    }

    @Override
    public HandleConfig getItem(int position) {
        return configs == null ? null : configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;
        // A new row is inflated and its child views are cached in a ViewHolder stored as the tag;
        // a recycled row reuses them. Because rows are recycled, every text, visibility and
        // listener below must be set on each call, or the previous row's state would remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes.item_operate_config, null);
            holder.nameView = convertView.findViewById(IdRes.tv_name);
            holder.editIcon = convertView.findViewById(IdRes.iv_edit);
            holder.nameLayout = convertView.findViewById(IdRes.layout_name);
            holder.useButton = convertView.findViewById(IdRes.btn_use);
            holder.editButton = convertView.findViewById(IdRes.btn_edit);
            holder.copyButton = convertView.findViewById(IdRes.btn_copy);
            holder.deleteButton = convertView.findViewById(IdRes.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HandleConfig config = configs.get(position);
        holder.nameView.setText(config.getName());
        // Id 0 can't be renamed. Clearing the listener matters because a recycled row may still
        // hold one from a renamable config.
        if (config.getId() == 0) {
            holder.editIcon.setVisibility(View.GONE);
            holder.nameLayout.setOnClickListener(null);
        } else {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRename(config.getId(), position);
                    }
                }
            });
        }
        // The config in use shows the "using" label on a disabled button, so it can't be applied
        // again from its own row.
        holder.useButton.setText(context.getString(config.isUsing() ? StringRes.using : StringRes.use));
        holder.useButton.setEnabled(!config.isUsing());
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUse(config.getId(), position);
                }
                // After the listener is told, the map is switched in HandleManager and selectUsing
                // re-marks the rows, which redraws the list with the new label and delete
                // visibility.
                HandleManager.getInstance().useHandleMap(config.getId());
                selectUsing(config.getId());
            }
        });

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopy(config.getId(), position);
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(config.getId(), position);
                }
                // The listener hears edits for every row, but the map editor opens only for ids
                // other than 0.
                if (config.getId() != 0) {
                    HandleManager.getInstance().startHandleMapEdit(config.getId(), context);
                }
            }
        });
        // Delete is hidden for id 0 and for the config in use. It is set on every bind because
        // rows are recycled.
        if (config.getId() == 0 || config.isUsing()) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing when this id equals HandleConfigManager's last config id.
                // The adapter never removes the row here; removeConfig does that when called.
                if (HandleConfigManager.getInstance().getLastConfigId() == config.getId()) {
                    return;
                }
                if (listener != null) {
                    listener.onDelete(config.getId(), position);
                }
            }
        });
        return convertView;
    }


    public void setOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }

    public void setConfigs(List<HandleConfig> configs) {
        this.configs = configs;
        notifyDataSetChanged();
    }

    /**
     * 删除一个配置
     */
    public void removeConfig(int position) {
        // Removes by row position, not by config id. A position outside the list throws from
        // List.remove.
        if (configs == null) return;
        configs.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Holds the row's child views so that binding a recycled row needs no findViewById lookups.
     */
    static class ViewHolder {
        TextView nameView;
        Button useButton;
        Button editButton;
        Button copyButton;
        Button deleteButton;
        ViewGroup nameLayout;
        ImageView editIcon;
    }

    /**
     * Each callback receives the config id and the row position that was captured when the row was
     * last bound.
     */
    public interface OnOperateListener {
        void onRename(int id, int position);

        void onCopy(int id, int position);

        void onEdit(int id, int position);

        void onUse(int id, int position);

        void onDelete(int id, int position);
    }

}
