/*
 * Edits one handle configuration: a list maps each controller key code to an input value, and the
 * rows are split into per-player groups. onCreate reads the config id, loadConfig fills keyValues,
 * and initViews wires up the checkboxes and the list. The adapter, the click handler and the group
 * decoration all index HandleManager's parallel keyNames and keyCodes arrays, and all of them skip
 * one player's block when on-screen buttons are enabled. setKeyMapping writes a value for a
 * position. Leaving always goes through confirmExit, which either saves the map and the
 * screen-button flag or finishes without saving.
 */
package com.norvinor.library.ui.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.HandleManager;
import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.dialog.KeyCodeInputDialog;

import java.util.HashMap;
import java.util.Map;

public class HandleMapEditActivity extends AppCompatActivity {
    /**
     * Id from the "extra_id" extra; -1 means the extra was missing, and onCreate then finishes at
     * once.
     */
    private int configId;
    private HandleConfig config;
    /**
     * Maps a handle key code to its assigned value string, with "" meaning unassigned; the list,
     * the dialogs and the save step all read this map.
     */
    private HashMap<Integer, String> keyValues = new HashMap<>();
    private CheckBox multiHandleCheck;
    private CheckBox screenButtonsCheck;
    private KeyAdapter adapter;
    /**
     * Starts false and keeps that value when no stored config exists; it is handed to the key
     * input dialog.
     */
    private boolean multiHandle;
    /**
     * Readable names for Android key codes that keyLabel shows before falling back to axis or
     * character labels; it is filled once in the static block.
     */
    private static SparseArray<String> keyNames = new SparseArray<>();

    static {
        initKeyNames();
    }

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, HandleMapEditActivity.class);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

    /**
     * Every key in HandleManager.keyCodes is first set to "", so each row has an entry; the stored
     * map, which goes from value to key code, is then inverted over it. Stored entries whose key
     * code is not in keyCodes are still added.
     */
    private void loadConfig() {
        config = HandleConfigManager.getInstance().loadConfig(configId);
        keyValues.clear();

        for (int keyCode : HandleManager.keyCodes) {
            keyValues.put(keyCode, "");
        }
        if (config != null) {
            multiHandle = config.multiHandle();
            for (Map.Entry<String, Integer> entry : config.keyMap.entrySet()) {
                String name = entry.getKey();
                int keyCode = entry.getValue();
                keyValues.put(keyCode, name);
            }
        }
    }

    private static void initKeyNames() {

        // 映射通用键位
        keyNames.put(KeyEvent.KEYCODE_ENTER, "Enter");
        keyNames.put(KeyEvent.KEYCODE_SPACE, "Space");

        // 方向
        keyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "Left");
        keyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "Right");
        keyNames.put(KeyEvent.KEYCODE_DPAD_UP, "Up");
        keyNames.put(KeyEvent.KEYCODE_DPAD_DOWN, "Down");

        // ABC键位
        keyNames.put(KeyEvent.KEYCODE_BUTTON_A, "A");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_B, "B");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_C, "C");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_X, "X");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Y");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_Z, "Z");

        // 菜单映射
        keyNames.put(KeyEvent.KEYCODE_BUTTON_SELECT, "Select");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_START, "Start");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_MODE, "MODE");


        keyNames.put(KeyEvent.KEYCODE_BUTTON_THUMBL, "THUMBL");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_THUMBR, "THUMBR");

        // 数字映射
        keyNames.put(KeyEvent.KEYCODE_BUTTON_1, "1");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_2, "2");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_3, "3");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_4, "4");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_5, "5");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_6, "6");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_7, "7");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_8, "8");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_9, "9");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_10, "10");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_11, "11");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_12, "12");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_13, "13");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_14, "14");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_15, "15");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_16, "16");

        keyNames.put(KeyEvent.KEYCODE_BUTTON_R1, "R1");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_R2, "R2");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_L1, "L1");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_L2, "L2");

    }

    private void initViews() {
        View backButton = this.findViewById(IdRes.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmExit();
            }
        });

        TextView titleView = this.findViewById(IdRes.tv_title);
        // With no stored config, a fresh HandleConfig built for this id supplies the title.
        titleView.setText((config != null ? config : new HandleConfig(false, configId)).getName());

        multiHandleCheck = this.findViewById(IdRes.cb_multi_handle);
        screenButtonsCheck = this.findViewById(IdRes.cb_screen_buttons);
        // The multi-handle option only matters with more than one player, so it is hidden
        // otherwise.
        if (HandleManager.getInstance().getSupportPlayerNum() > 1) {
            multiHandleCheck.setVisibility(View.VISIBLE);
            multiHandleCheck.setChecked(multiHandle);
            multiHandleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed limits the tip to user taps, so setChecked in the tip's cancel
                    // handler does not reopen the dialog.
                    if (buttonView.isPressed()) {
                        showMultiHandleTip();
                    }
                }
            });
        } else {
            multiHandleCheck.setVisibility(View.GONE);
        }

        boolean screenButtonShown=HandleConfigManager.getInstance().isScreenButtonShown(configId);
        screenButtonsCheck.setChecked(screenButtonShown);
        screenButtonsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling this box changes the adapter's item count and position shift, so the
                // whole list must rebind.
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                if(isChecked){
                    showScreenButtonsTip();
                }
            }
        });

        RecyclerView recyclerView = this.findViewById(IdRes.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 添加分组标题分割线
        recyclerView.addItemDecoration(new GroupHeaderDecoration());
        recyclerView.setAdapter(adapter = new KeyAdapter());
    }

    /**
     * This is true only when the box is checked and more than one player is supported. With one
     * player the shift would equal the whole array length and leave zero rows, so this gate keeps
     * the only group visible.
     */
    private boolean isScreenButtonsChecked(){
        if(screenButtonsCheck == null || !screenButtonsCheck.isChecked() || HandleManager.getInstance().getSupportPlayerNum()<=1){
            return false;
        }
        return true;
    }

    /**
     * Each row shows a HandleManager key name and the label of the value currently in keyValues
     * for that key code.
     */
    private class KeyAdapter extends RecyclerView.Adapter<KeyAdapter.KeyViewHolder> {

        @Override
        public int getItemCount() {
            if(isScreenButtonsChecked()){
                // The first player's block is hidden. Example: 40 names and 4 players give a block
                // of 10, so 30 rows, with adapter positions 0..29 standing for indexes 10..39.
                return HandleManager.keyNames.length-HandleManager.keyNames.length/ HandleManager.getInstance().getSupportPlayerNum();
            }
            return HandleManager.keyNames.length;
        }

        @Override
        public void onBindViewHolder(KeyViewHolder holder, int position) {
            if(isScreenButtonsChecked()){
                // This turns the adapter position into an absolute index. The same index is used
                // on both keyNames and keyCodes, so the two arrays must stay parallel. The
                // click handler below must apply the same shift.
                position+=HandleManager.keyNames.length/ HandleManager.getInstance().getSupportPlayerNum();
            }
            holder.nameView.setText(HandleManager.keyNames[position]);
            String value = keyValues.get(HandleManager.keyCodes[position]);
            holder.valueView.setText(value == null ? "" : keyLabel(value));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_handle_map, parent, false);
            final KeyViewHolder holder = new KeyViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This shift must match onBindViewHolder so that the dialog edits the key
                    // shown on the tapped row.
                    int position = holder.getAdapterPosition();
                    if(isScreenButtonsChecked()){
                        position+=HandleManager.keyNames.length/ HandleManager.getInstance().getSupportPlayerNum();
                    }
                    showKeyDialog(v, position);
                }
            });
            return holder;
        }

        class KeyViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView valueView;

            KeyViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(IdRes.tv_name);
                valueView = itemView.findViewById(IdRes.tv_value);
            }
        }
    }

    /**
     * Picks the numeric code out of a stored value. With two ":" parts, an axis takes the first
     * part and a key takes the second: "2:15" without a sign gives 15. With three parts, an axis
     * takes the middle one. Parse failures and empty input give 0.
     */
    private int parseKeyCode(String value, boolean axis) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] parts = value.split(":");
        if (parts.length == 2) {
            value = axis ? parts[0] : parts[1];
        } else if (parts.length == 3 && axis) {
            value = parts[1];
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Reverse lookup over keyValues: it returns the first key code holding name, in HashMap order,
     * or -1 when no key holds it.
     */
    private int findKeyCodeByName(String name) {
        for (Map.Entry<Integer, String> entry : keyValues.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    private void showKeyDialog(View v, int position) {
        String oldValue = keyValues.get(HandleManager.keyCodes[position]);

        // The position passed along is the absolute index into keyCodes, already shifted by the
        // click handler.
        KeyCodeInputDialog dialog = new KeyCodeInputDialog(this, multiHandle, oldValue, position);
        dialog.show();
    }

    /**
     * Keeps each non-empty value on at most one key. Example: if "A" sits on key X and is now
     * given to key Y, X is first reset to "" and then Y gets "A". Empty names skip this step, so
     * any number of keys can be unassigned.
     */
    public void setKeyMapping(String name, int position) {
        if (!name.equals("") && keyValues.containsValue(name)) {
            keyValues.put(findKeyCodeByName(name), "");
        }
        keyValues.put(HandleManager.keyCodes[position], name);
        adapter.notifyDataSetChanged();
    }

    private void showMultiHandleTip() {
        DialogHelper.showConfirmCancelDialog(this, StringRes.multi_handle_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming flips the mode and clears every assignment. Values made under the
                // other mode are not carried over.
                multiHandle = !multiHandle;
                for (Integer keyCode : keyValues.keySet()) {
                    keyValues.put(keyCode, "");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the box back to the unchanged mode.
                multiHandleCheck.setChecked(multiHandle);
            }
        }, false);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        boolean changed = false;
        // "changed" means at least one key has a value, not that anything differs from the stored
        // config.
        for (String value : keyValues.values()) {
            if (!TextUtils.isEmpty(value)) {
                changed = true;
                break;
            }
        }

        int message;
        View.OnClickListener confirmListener;
        View.OnClickListener cancelListener;
        if (changed) {
            message = StringRes.save_config_tip;
            confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is inverted back to value→key code. All unassigned keys share the ""
                    // key, so keyMap keeps only one of them.
                    HashMap<String, Integer> keyMap = new HashMap<>();
                    for (Map.Entry<Integer, String> entry : keyValues.entrySet()) {
                        keyMap.put(entry.getValue(), entry.getKey());
                    }
                    HandleConfigManager.getInstance().saveConfig(configId, keyMap);
                    HandleConfigManager.getInstance().saveScreenButtonShown(configId,screenButtonsCheck.isChecked());
                    // The handle manager reloads only after both saves, so it picks up the new
                    // map.
                    HandleManager.getInstance().reloadHandleMap();
                    finish();
                }
            };
            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
        } else {
            // With nothing assigned, the dialog only offers to leave; neither the map nor the
            // screen-button flag is saved.
            message = StringRes.handle_map_can_not_save_tip;
            confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            cancelListener = null;
        }
        DialogHelper.showConfirmDialog(this, message, confirmListener, cancelListener);
    }

    private void showScreenButtonsTip(){
        DialogHelper.showMessage(this, StringRes.screen_buttons_tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views. loadConfig runs first
        // because initViews reads config and multiHandle.
        setContentView(LayoutRes.activity_handle_map_edit);
        configId = getIntent().getIntExtra("extra_id", -1);
        if (configId == -1) {
            finish();
            return;
        }
        loadConfig();
        initViews();
    }


    /**
     * A value holding "+" or "-" is treated as an axis. A name in keyNames wins first; an axis
     * otherwise gets an axis-and-direction label; a plain key gets its character from the default
     * key map; anything else gets a generic key label. Example: "3:+" parses to 3, has no name in
     * keyNames, and is shown as axis 3 in the + direction.
     */
    public String keyLabel(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        int axis = value.contains("+") ? 1 : (value.contains("-") ? -1 : 0);
        boolean isAxis = axis != 0;
        int keyCode = parseKeyCode(value, isAxis);
        String name = keyNames.get(keyCode);
        if (name != null) {
            return name;
        }
        if (isAxis) {
            return "轴:" + keyCode + ",方向:" + (axis == 1 ? "+" : "-");
        }
        // getUnicodeChar returns 0 for keys with no printable character, which sends them to the
        // generic label.
        char keyChar = ((char) new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getUnicodeChar());
        if (keyChar != 0) {
            return keyChar + "";
        }
        return "键:" + keyCode;
    }


    /**
     * Draws the "P1", "P2", … headers above the first row of each player group, a thin divider
     * above other rows, and a pinned header at the top of the list.
     */
    private class GroupHeaderDecoration extends RecyclerView.ItemDecoration {
        private int headerHeight = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_60);
        private int textPadding = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_15);
        private int dividerHeight = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_1);

        private Paint headerPaint;
        private Paint headerTextPaint;
        private Paint dividerPaint;
        private Rect textBounds = new Rect();

        /**
         * Built once in the constructor, so it reflects the player count at that time. Example: 40
         * names and 4 players give {0:0, 1:10, 2:20, 3:30}.
         */
        private SparseIntArray groupStarts;

        GroupHeaderDecoration() {
            headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            headerPaint.setColor(ContextCompat.getColor(AiwuApplication.getContext(), ColorRes.bg_dialog_title));

            headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            headerTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            headerTextPaint.setTextSize(AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_25));
            headerTextPaint.setColor(Color.WHITE);

            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(ContextCompat.getColor(AiwuApplication.getContext(), ColorRes.stroke_2));

            // Key: group index, Value: position of the group's first item
            groupStarts = new SparseIntArray();
            int playerPageSize=HandleManager.keyNames.length / HandleManager.getInstance().getSupportPlayerNum();
            for (int i = 0; i< HandleManager.getInstance().getSupportPlayerNum(); i++) {
                groupStarts.put(i, i*playerPageSize);
            }
        }

        /**
         * Adds the same shift as the adapter, so with screen buttons on, row 0 is labelled P2.
         * Example: row 15 shifts to 25, falls in [20, 30) and becomes "P3". Positions at or past
         * the last start take the last group, so the loop never reads past the array's end.
         */
        private String groupLabel(int position) {
            if(isScreenButtonsChecked()){
                position+=HandleManager.keyNames.length/ HandleManager.getInstance().getSupportPlayerNum();//跳过第一个分组
            }
            int groupNum = 0;
            if (position < groupStarts.valueAt(groupStarts.size() - 1)) {
                for (int i = 0; i < groupStarts.size(); i++) {
                    int curGroupStart = groupStarts.valueAt(i);
                    int nextGroupStart = groupStarts.valueAt(i + 1);
                    if (position >= curGroupStart && position < nextGroupStart) {
                        groupNum = i;
                        break;
                    }
                }
            } else {
                groupNum = groupStarts.keyAt(groupStarts.size() - 1);
            }
            return "P" + (groupNum + 1);
        }

        /**
         * Compares unshifted adapter positions with the group starts. With screen buttons on, rows
         * 0, 10 and 20 of a 30-row list land on starts and then get the shifted labels P2 to P4.
         */
        private boolean isGroupHeader(int position) {
            return groupStarts.indexOfValue(position) != -1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The top offset leaves room for onDraw to paint either the header or the divider.
            outRect.top = isGroupHeader(position) ? headerHeight : dividerHeight;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                boolean isGroupHeader = isGroupHeader(position);

                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                if (isGroupHeader) {
                    c.drawRect(left, child.getTop() - headerHeight, right, child.getTop(), headerPaint);

                    String groupLabel = groupLabel(position);
                    headerTextPaint.getTextBounds(groupLabel, 0, groupLabel.length(), textBounds);
                    // The baseline sits at the middle of the header gap plus half the text height,
                    // which centres the label vertically.
                    c.drawText(groupLabel, left + textPadding, child.getTop() - headerHeight + headerHeight / 2 + textBounds.height() / 2, headerTextPaint);
                } else {
                    // The line is 1px tall, drawn at the bottom of the dividerHeight gap.
                    c.drawRect(left, child.getTop() - 1, right, child.getTop(), dividerPaint);
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Sticky header is only drawn for linear layouts
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }

            // Check first visible view
            LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
            // If no holder exists for this position, nothing is pinned this frame.
            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder firstVisibleItem = parent.findViewHolderForAdapterPosition(firstVisibleItemPosition);
            if (firstVisibleItem == null) {
                return;
            }
            View firstVisibleView = firstVisibleItem.itemView;
            // When the next row starts a new group, the pinned header is pushed up so the incoming
            // header can take its place.
            int nextGroupFirstItemPosition = firstVisibleItemPosition+1;
            boolean isNextGroupHeader = isGroupHeader(nextGroupFirstItemPosition);

            // Draw group header
            int top = parent.getPaddingTop();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            String groupLabel = groupLabel(firstVisibleItemPosition);

            if (isNextGroupHeader) {
                // Example: with a header height of 60 and the first row ending at 25px, only 25px
                // of header shows, and the text is raised by 35px.
                int drawHeight = Math.min(headerHeight, firstVisibleView.getBottom());
                c.drawRect(left, top + firstVisibleView.getTop() - headerHeight, right, top + drawHeight, headerPaint);

                headerTextPaint.getTextBounds(groupLabel, 0, groupLabel.length(), textBounds);
                c.drawText(groupLabel, left + textPadding, top + headerHeight / 2 + textBounds.height() / 2 - (headerHeight - drawHeight), headerTextPaint);
            } else {
                c.drawRect(left, top, right, top + headerHeight, headerPaint);

                headerTextPaint.getTextBounds(groupLabel, 0, groupLabel.length(), textBounds);
                c.drawText(groupLabel, left + textPadding, top + headerHeight / 2 + textBounds.height() / 2, headerTextPaint);
            }
            c.save();
        }
    }
}
