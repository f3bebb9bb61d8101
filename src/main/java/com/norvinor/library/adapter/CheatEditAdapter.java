/*
 * Backs a list of editable cheat rows. Each row is bound to a CheatEditBean and has a description
 * field, a code field and an optional delete icon. Typing writes straight back into the bean under
 * the row, so getItems returns the edited values without a separate save step. The list starts
 * unset; it is created on the first addItem or replaced by setItems, and every change calls
 * notifyDataSetChanged so the list view rebinds. Deletion is left to an OnDeleteListener, which
 * receives the row position.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatEditBean;

import java.util.ArrayList;
import java.util.List;

public class CheatEditAdapter extends BaseAdapter {

    private List<CheatEditBean> items;
    /**
     * Fixed at construction. When true, each row shows a delete icon wired to deleteListener;
     * otherwise the icon is hidden.
     */
    private boolean deletable;
    private OnDeleteListener deleteListener;

    public CheatEditAdapter(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * Creates the backing list lazily, so an adapter that never got setItems still accepts rows.
     */
    public void addItem(CheatEditBean bean) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Refreshes even when no list was ever created; getCount is 0 in both cases.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, which is null until addItem or setItems has run, so callers see
     * the text edits the watchers wrote back.
     */
    public List<CheatEditBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CheatEditBean getItem(int position) {
        // Returns null only when no list exists; a position out of range still throws from
        // List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditViewHolder editViewHolder;
        Context context = parent.getContext();
        if (convertView == null) {
            editViewHolder = new EditViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes.item_cheat_edit, null);
            editViewHolder.descEdit = convertView.findViewById(IdRes.et_desc);
            editViewHolder.codeEdit = convertView.findViewById(IdRes.et_code);
            editViewHolder.deleteIcon = convertView.findViewById(IdRes.iv_delete);
            convertView.setTag(editViewHolder);
        } else {
            editViewHolder = (EditViewHolder) convertView.getTag();
        }
        // getView is only asked for positions below getCount, so items is non-null here.
        CheatEditBean bean = items.get(position);
        // The row position is kept in the field's tag and read at change time. A recycled row then
        // writes into the bean it is bound to now, not the one it was created for.
        editViewHolder.descEdit.setTag(position);
        editViewHolder.descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int tag = (int) editViewHolder.descEdit.getTag();
                CheatEditBean item = getItem(tag);
                if (item != null) {
                    item.setDesc(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editViewHolder.codeEdit.setTag(position);
        editViewHolder.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int tag = (int) editViewHolder.codeEdit.getTag();
                CheatEditBean item = getItem(tag);
                if (item != null) {
                    item.setCode(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Full-width colons are swapped for ASCII ones and the cursor moves to the end.
                // setText fires this watcher again, but the new text has no full-width colon left,
                // so the replacement stops after one pass.
                if (text.contains("：")) {
                    text = text.replace("：", ":");
                    editViewHolder.codeEdit.setText(text);
                    editViewHolder.codeEdit.setSelection(text.length());
                }
            }
        });
        // These calls run after the watchers are attached, so they fire onTextChanged and write
        // the bean's own values back into it.
        editViewHolder.descEdit.setText(bean.getDesc());
        editViewHolder.codeEdit.setText(bean.getCode());
        // The hint comes from the current cheat source and is empty when none is set.
        editViewHolder.codeEdit.setHint(OperateManager.getCheatSource() == null ? "" : OperateManager.getCheatSource().getCodeHint());
        if (deletable) {
            editViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            // The position is captured at bind time; the listener decides what to remove.
            editViewHolder.deleteIcon.setOnClickListener(v -> {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            });
        } else {
            editViewHolder.deleteIcon.setVisibility(View.GONE);
            editViewHolder.deleteIcon.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Removes by index through the int overload. An index outside the list throws, and nothing
     * happens when no list exists.
     */
    public void removeItem(int index) {
        if (items != null) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Keeps the caller's list itself, so later edits land in that same list.
     */
    public void setItems(List<CheatEditBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class EditViewHolder {
        EditText descEdit;
        EditText codeEdit;
        ImageView deleteIcon;
    }

    public interface OnDeleteListener {

        void onDelete(int position);
    }
}
