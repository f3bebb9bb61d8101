/*
 * Describes one entry in the list of saved control layouts: an id plus whether it is the layout in
 * use, serialisable as a whole. getName prefers a user-set name from SimulatorConfig and otherwise
 * derives a label from the id.
 */
package com.norvinor.library.bean;

import android.text.TextUtils;

import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.ui.SimulatorConfig;

import java.io.Serializable;

/**
 * @Description: 操作配置列表项
 */
public class OperateConfigItemBean implements Serializable {

    /**
     * 配置ID
     */
    private int      id;
    private boolean using;

    public OperateConfigItemBean(boolean using, int id) {
        this.using = using;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Ids 11 and up are portrait, numbered id - 10, and lower ids are landscape. Numbers 1 to 10
     * append a Chinese numeral after the orientation label, so id 13 gives the portrait label
     * followed by 三. Any other number, such as from id 0 or id 21, falls to the default branch,
     * which puts 默认 before the label instead.
     */
    public String getName() {
        String name = SimulatorConfig.getInstance().getOperateConfigName(id);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String orientation;
        int number = id;
        if (id >= 11) {
            orientation = AiwuApplication.getContext().getString(StringRes.config_portrait);
            number = id - 10;
        } else {
            orientation = AiwuApplication.getContext().getString(StringRes.config_landscape);
        }

        String numeral;
        switch (number) {
            case 1:
                numeral = "一";
                break;
            case 2:
                numeral = "二";
                break;
            case 3:
                numeral = "三";
                break;
            case 4:
                numeral = "四";
                break;
            case 5:
                numeral = "五";
                break;
            case 6:
                numeral = "六";
                break;
            case 7:
                numeral = "七";
                break;
            case 8:
                numeral = "八";
                break;
            case 9:
                numeral = "九";
                break;
            case 10:
                numeral = "十";
                break;
            default:
                //默认配置：名称在前
                return "默认" + orientation;
        }
        return orientation + numeral;
    }

    public boolean isUsing() {
        return using;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsing(boolean using) {
        this.using = using;
    }
}
