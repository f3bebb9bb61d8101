package com.norvinor.library.listener;

import android.app.Dialog;
import android.view.View;

import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.adapter.CheatExpandableAdapter;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Callbacks a cheat screen uses to read, edit, save and apply cheats and their groups.
 * A group index is the group's place in the host's own data: custom, then shared, then platform
 * cheats of getCheatData() (see CheatDataBean.indexOf); a child index is its place in the group.
 */
public interface CheatHost {
    /**
     * Whether the game is paused while the cheat list shows.
     */
    public boolean isEnabled();
    /**
     * Whether a tap on a cheat opens the editor.
     */
    public boolean isTreeMode();
    /**
     * Hides insert, the type choice and the filter.
     */
    public boolean isSimpleMode();
    public boolean isMultipleInsertEnabled();
    public String getCodeHint();
    public String getInputHint();
    /**
     * Stored (comma-joined) code to the form shown for editing.
     */
    public String formatCode(String cheatCode);
    public CheatDataBean getCheatData();
    public String collectCheats(CheatDataBean cheatDataBean);
    /**
     * Takes the changed data, with what collectCheats made of it.
     */
    public void updateCheats(String cheats, CheatDataBean cheatData);
    public String getCheatDataPath();
    /**
     * Writes the whole data as JSON.
     */
    public void saveCheatData(String path, String json);
    public String getCustomCheatPath();
    /**
     * Writes the custom list as a JSON array.
     */
    public void saveCustomCheats(String path, String json);
    /**
     * Bulk text to new custom groups.
     */
    public List<CheatGroupBean> parseCheats(String text);
    /**
     * Checks and normalises a new cheat; a group's children are checked one by one.
     */
    public CheatAddResult addCheat(String cheatName, String cheatCode, boolean isText);
    public CheatAddResult modifyCheat(String cheatName, String cheatCode, int groupIndex, CheatGroupBean cheatGroup);
    /**
     * True when the host handles the insert itself.
     */
    public boolean interceptInsert(Dialog dialog, View contentView, CheatExpandableAdapter adapter, boolean isCustom);
    /**
     * True when the host handles the tap itself.
     */
    public boolean interceptGroupClick(Dialog dialog, View contentView, CheatExpandableAdapter adapter, CheatGroupBean cheatGroup, int groupIndex);
    /**
     * childIndex is -1 (and isGroup true) for a group without children.
     */
    public void setCheatEnable(int groupIndex, int childIndex, boolean enable, boolean isGroup);
    public void applyCheats(boolean flag);
    public void setCheatChanged(boolean changed);
    /**
     * Custom-list group index to its removed child indices, null when the whole group went.
     * A LinkedHashMap iterates keys in the order they were put, so the map's insertion order
     * carries the cheat order.
     */
    public void recordRemoved(LinkedHashMap<Integer, List<Integer>> removed);
}
