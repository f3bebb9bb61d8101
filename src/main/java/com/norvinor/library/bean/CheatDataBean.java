package com.norvinor.library.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description  一个游戏的全部作弊码：自定义、分享、平台
 */
public class CheatDataBean {
    /**
     * 自定义
     */
    private List<CheatGroupBean> customCheatList = new ArrayList<>();
    /**
     * 分享
     */
    private List<CheatGroupBean> shareCheatList = new ArrayList<>();
    /**
     * 平台
     */
    private List<CheatGroupBean> aiWuCheatList = new ArrayList<>();

    public List<CheatGroupBean> getCustomCheatList() {
        return customCheatList;
    }

    public void setCustomCheatList(List<CheatGroupBean> customCheatList) {
        this.customCheatList = customCheatList;
    }

    public List<CheatGroupBean> getShareCheatList() {
        return shareCheatList;
    }

    public void setShareCheatList(List<CheatGroupBean> shareCheatList) {
        this.shareCheatList = shareCheatList;
    }

    public List<CheatGroupBean> getAiWuCheatList() {
        return aiWuCheatList;
    }

    public void setAiWuCheatList(List<CheatGroupBean> aiWuCheatList) {
        this.aiWuCheatList = aiWuCheatList;
    }

    /**
     * Place of the group in custom, then shared, then platform cheats (the order of the list's
     * "all" view); -1 when it is in none of them.
     */
    public int indexOf(CheatGroupBean group) {
        List<CheatGroupBean> all = new ArrayList<>(customCheatList);
        all.addAll(shareCheatList);
        all.addAll(aiWuCheatList);
        return all.indexOf(group);
    }
}
