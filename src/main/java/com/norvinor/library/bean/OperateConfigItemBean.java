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
     * A stored custom name takes precedence. Otherwise, ids of 11 or more are portrait, numbered
     * id - 10, and lower ids are landscape. Example: id 13 gives portrait plus "三" and id 1 gives
     * landscape plus "一". A number outside 1–10, such as id 0 or 21, gives "默认" followed by the
     * orientation.
     */
    public String getName() {
        String name = SimulatorConfig.getInstance().getOperateConfigName(id);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String orientation;
        int code = id;
        if (id >= 11) {
            orientation = AiwuApplication.getContext().getString(StringRes.config_portrait);
            code = id - 10;
        } else {
            orientation = AiwuApplication.getContext().getString(StringRes.config_landscape);
        }

        String noInfo;
        switch (code) {
            case 1:
                noInfo = "一";
                break;
            case 2:
                noInfo = "二";
                break;
            case 3:
                noInfo = "三";
                break;
            case 4:
                noInfo = "四";
                break;
            case 5:
                noInfo = "五";
                break;
            case 6:
                noInfo = "六";
                break;
            case 7:
                noInfo = "七";
                break;
            case 8:
                noInfo = "八";
                break;
            case 9:
                noInfo = "九";
                break;
            case 10:
                noInfo = "十";
                break;
            default:
                //默认配置：名称在前
                return "默认" + orientation;
        }
        return orientation + noInfo;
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
