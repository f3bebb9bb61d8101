/*
 * Backs a list view of operate configurations, giving each OperateConfigItemBean a row with
 * rename, use, edit, copy and delete controls. The list comes from setConfigs or is created by
 * addConfig, and each change calls notifyDataSetChanged. Clicks go to an optional
 * OnOperateListener with the config id and row position. The use button also applies the config
 * through OperateManager2 and marks it as the only one in use, while edit opens OperateManager2's
 * editor. Ids 0 and 21 both count as fixed entries that can't be renamed, edited or deleted.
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

import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.OperateConfigItemBean;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;

import java.util.ArrayList;
import java.util.List;

public class OperateConfigAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given; addConfig and removeConfig modify it in place.
     */
    private List<OperateConfigItemBean> configs;
    private OnOperateListener listener;

    /**
     * Sets using to true only on rows with a matching id and false on all others, then redraws.
     * For example, ids [0, 21, 7] with id 7 give [false, false, true].
     */
    private void selectUsing(int id) {
        if (configs == null) return;
        for (OperateConfigItemBean item : configs) {
            item.setUsing(item.getId() == id);
        }
        notifyDataSetChanged();
    }

    public void addConfig(OperateConfigItemBean config) {
        // The list is created lazily, so addConfig works even if setConfigs was never called.
        if (configs == null) {
            configs = new ArrayList<>();
        }
        configs.add(config);
        notifyDataSetChanged();
    }

    public List<OperateConfigItemBean> getConfigs() {
        return configs;
    }

    @Override
    public int getCount() {
        // Without a list the adapter reports zero rows, and getView is then never asked for one.
        return configs == null ? 0 : configs.size();
    }

    @Override
    public OperateConfigItemBean getItem(int position) {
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
        // Inflated rows cache their child views in the tag, and recycled rows read them back. Each
        // field below is reassigned on every bind so no state leaks from the row's previous
        // config.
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
        final OperateConfigItemBean config = configs.get(position);
        holder.nameView.setText(config.getName());
        // Ids 0 and 21 hide the rename icon and drop any click listener left on a recycled row.
        if (config.getId() == 0 || config.getId() == 21) {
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
        // A row in use shows the "using" text and a disabled button; other rows offer "use".
        holder.useButton.setText(context.getString(config.isUsing() ? StringRes.using : StringRes.use));
        holder.useButton.setEnabled(!config.isUsing());
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUse(config.getId(), position);
                }
                // The listener is told first. The config is then applied through OperateManager2,
                // and selectUsing updates the flags so the list redraws.
                OperateManager2.getInstance().applyConfig(config.getId());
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
        // The listener is always notified, but the editor opens only for ids other than 0 and 21.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(config.getId(), position);
                }
                if (config.getId() != 0 && config.getId() != 21) {
                    OperateManager2.getInstance().editConfig(config.getId());
                }
            }
        });
        // Delete is hidden for the fixed ids 0 and 21 and for the config currently in use.
        if (config.getId() == 0 || config.getId() == 21 || config.isUsing()) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when SimulatorConfig's last config position equals this
                // row's config id. Otherwise the listener alone decides what to remove.
                if (SimulatorConfig.getInstance().getLastConfigPosition() == config.getId()) {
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

    public void setConfigs(List<OperateConfigItemBean> configs) {
        this.configs = configs;
        notifyDataSetChanged();
    }

    /**
     * 删除一个配置
     */
    public void removeConfig(int position) {
        // Removes by list position and redraws. An out-of-range position throws from List.remove.
        if (configs == null) return;
        configs.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one row so that recycled rows skip the findViewById lookups.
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
     * Callbacks carry the config id and the position captured when the row was last bound.
     */
    public interface OnOperateListener {
        void onRename(int id, int position);

        void onCopy(int id, int position);

        void onEdit(int id, int position);

        void onUse(int id, int position);

        void onDelete(int id, int position);
    }

}
