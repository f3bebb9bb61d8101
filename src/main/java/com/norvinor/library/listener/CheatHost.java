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
 */
public interface CheatHost {
    public boolean isCheatEnabled();
    public String getCheatTitle();
    public String formatCheatCode(CheatDataBean cheatDataBean);
    public String getCheatPath();
    public void saveCheat(String path, String modelCode);
    public CheatDataBean getCheatData();
    public void updateCheatData(String path, CheatDataBean cheatData);
    public String getCheatDirectory();
    public boolean isModified();
    public String getGameName();
    public List<CheatGroupBean> getCheatGroups(String cheatPath);
    public CheatAddResult addCheat(String cheatName, String cheatCode, boolean isText);
    public boolean showCheatEditor(Dialog dialog, View convertView, CheatExpandableAdapter adapter, boolean isGroupAdd);
    @Deprecated
    public void applyCheatOption(int index, int a, boolean isChecked, boolean isSelected);
    public boolean showCheatDialog(Dialog dialog, View convertView, CheatExpandableAdapter adapter, CheatGroupBean cheatGroup, int cheatLength);
    public void renameCheat(String path, String nameNew);
    public boolean isReady();
    public void setRunning(boolean isRunning);
    /**
     * A LinkedHashMap iterates keys in the order they were put, so the map's insertion order
     * carries the cheat order.
     */
    public void setCheatOrder(LinkedHashMap<Integer, List<Integer>> order);
    public boolean isRunning();
    public String loadCheatText(String cheatPath);
    /**
     * Adds the cheat to the given group rather than creating a new one, as addCheat does.
     */
    public CheatAddResult addCheatToGroup(String cheatName, String cheatCodeInfo, int code, CheatGroupBean cheatGroup);
}
