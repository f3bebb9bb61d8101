/*
 * Gamepad mapping profile: an in-use flag, a numeric id and a public map from key strings to
 * integer values. multiHandle scans the key strings to find combo entries. getName prefers a name
 * stored in HandleConfigManager and otherwise builds one from a string resource and the id.
 */
package com.norvinor.library.bean;

import android.text.TextUtils;

import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.ui.HandleConfigManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * 模拟器手柄映射配置
 */
public class HandleConfig implements Serializable {
    private boolean using;
    private int id;
    public HashMap<String, Integer> keyMap = new HashMap<>();

    public HandleConfig() {
    }

    public HandleConfig(boolean using, int id) {
        this.using = using;
        this.id = id;
    }

    /**
     * 判断是否为连招
     */
    public boolean multiHandle() {
        // keyMap is public and can be replaced with null, hence the check before reading it.
        if (keyMap != null) {
            Set<String> keys = keyMap.keySet();
            for (String key : keys) {
                // split drops trailing empty parts. "A:B" has 2 parts and no sign, so it counts as
                // a combo. "X:+" has 2 parts but contains a sign, so it is skipped. "A:B:C" has 3
                // parts, so it counts. One-part and 4+-part keys never count.
                switch (key.split(":").length) {
                    case 2:
                        //两个键值且不带+、-的属于连招
                        if (!key.contains("+") && !key.contains("-")) {
                            return true;
                        }
                        break;
                    case 3:
                        //三个键值的属于连招
                        return true;
                }

            }
        }

        return false;
    }

    public boolean isUsing() {
        return using;
    }

    public void setUsing(boolean using) {
        this.using = using;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        // A non-empty stored name wins over the generated one.
        String name = HandleConfigManager.getInstance().getConfigName(id);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String prefix = AiwuApplication.getContext().getString(StringRes.handle_map);
        String generatedName = null;
        // Ids 1-10 get a Chinese numeral suffix, e.g. id 3 gives the prefix plus "三".
        switch (id) {
            case 1:
                generatedName = prefix + "一";
                break;
            case 2:
                generatedName = prefix + "二";
                break;
            case 3:
                generatedName = prefix + "三";
                break;
            case 4:
                generatedName = prefix + "四";
                break;
            case 5:
                generatedName = prefix + "五";
                break;
            case 6:
                generatedName = prefix + "六";
                break;
            case 7:
                generatedName = prefix + "七";
                break;
            case 8:
                generatedName = prefix + "八";
                break;
            case 9:
                generatedName = prefix + "九";
                break;
            case 10:
                generatedName = prefix + "十";
                break;
            // Id 0, negative ids and ids above 10 all fall here and get "默认" before the prefix.
            default:
                generatedName = "默认" + prefix;
                break;

        }
        return generatedName;
    }

}
