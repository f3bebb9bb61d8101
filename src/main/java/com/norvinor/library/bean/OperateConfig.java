/*
 * Holds the on-screen controller setup for the emulator: overlay colours, the landscape and
 * portrait button layouts, burst interval, player count and default key mapping. Instances come
 * only from the nested Builder. Its build() first publishes the per-player key names and codes
 * into static fields of HandleManager, then assembles one ordered button set per orientation, each
 * led by a single rocker. The constructor stores those sets as backups, while the live
 * operateButtons and currentHandleMap start null until their setters fill them. Getters hand back
 * the stored objects themselves, so changes made through them alter this config.
 */
package com.norvinor.library.bean;

import android.graphics.Color;

import com.norvinor.library.HandleManager;
import com.norvinor.library.ui.FileUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * @Description: 模拟器配置类
 */
public class OperateConfig {

    /**
     * 控制按钮设置位置-默认颜色
     */
    private int operateButtonLocNormalColor;

    /**
     * 控制按钮设置位置-触控颜色
     */
    private int operateButtonLocSelectedColor;

    /**
     * 所有的控制按钮
     */
    private LinkedHashSet<BaseOperateButtonBean> operateButtons;

    /**
     * 备份的横屏按钮
     */
    private LinkedHashSet<BaseOperateButtonBean> backupLandscapeButtons;

    /**
     * 备份的竖屏按钮
     */
    private LinkedHashSet<BaseOperateButtonBean> backupPortraitButtons;

    /**
     * 是否显示截图按钮
     */
    private boolean defaultShowScreenButton;

    /**
     * 支持的玩家数量
     */
    private int supportPlayerNum;

    /**
     * 设备连发间隔
     */
    private long burstPeriod;

    /**
     * 默认按键设置参数
     */
    private HashMap<String, Integer> defaultHandleMap;

    /**
     * 当前按键设置参数
     */
    private HandleConfig currentHandleMap;

    /**
     * 经典摇杆触发按键间隔占比
     */
    private float classicRockerCallbackRatio = 1F;

    /**
     * Private, so the Builder is the only way in. The landscape set, the portrait set when
     * present, and the default key map are each run through FileUtils.deepCopy and the results
     * stored. backupPortraitButtons stays null when no portrait layout was configured, and
     * operateButtons and currentHandleMap are not assigned here at all.
     */
    private OperateConfig(int operateButtonLocNormalColor, int operateButtonLocSelectedColor,
                          LinkedHashSet<BaseOperateButtonBean> landscapeButtons,
                          LinkedHashSet<BaseOperateButtonBean> portraitButtons,
                          long burstPeriod,
                          float classicRockerCallbackRatio,
                          int supportPlayerNum,
                          HashMap<String, Integer> defaultHandleMap,
                          boolean defaultShowScreenButton) {
        this.operateButtonLocNormalColor = operateButtonLocNormalColor;
        this.operateButtonLocSelectedColor = operateButtonLocSelectedColor;
        this.burstPeriod = burstPeriod;
        // This always replaces the field's 1F initializer, so a config built without
        // setClassicRockerCallbackRatio carries the Builder's default of 0.
        this.classicRockerCallbackRatio = classicRockerCallbackRatio;
        backupLandscapeButtons = FileUtils.deepCopy(landscapeButtons);
        if (portraitButtons != null) {
            backupPortraitButtons = FileUtils.deepCopy(portraitButtons);
        }
        this.defaultHandleMap = FileUtils.deepCopy(defaultHandleMap);
        this.defaultShowScreenButton = defaultShowScreenButton;
        this.supportPlayerNum = supportPlayerNum;
    }

    public int getOperateButtonLocNormalColor() {
        return operateButtonLocNormalColor;
    }

    public void setOperateButtonLocNormalColor(int operateButtonLocNormalColor) {
        this.operateButtonLocNormalColor = operateButtonLocNormalColor;
    }

    public int getOperateButtonLocSelectedColor() {
        return operateButtonLocSelectedColor;
    }

    public void setOperateButtonLocSelectedColor(int operateButtonLocSelectedColor) {
        this.operateButtonLocSelectedColor = operateButtonLocSelectedColor;
    }

    /**
     * Null until setOperateButtons is called, since the constructor never assigns it.
     */
    public LinkedHashSet<BaseOperateButtonBean> getOperateButtons() {
        return operateButtons;
    }

    public void setOperateButtons(LinkedHashSet<BaseOperateButtonBean> operateButtons) {
        this.operateButtons = operateButtons;
    }

    public LinkedHashSet<BaseOperateButtonBean> getBackupLandscapeButtons() {
        return backupLandscapeButtons;
    }

    /**
     * Null when the Builder had no portrait buttons, because getProcessedSet(false) then returns
     * null.
     */
    public LinkedHashSet<BaseOperateButtonBean> getBackupPortraitButtons() {
        return backupPortraitButtons;
    }

    public boolean isDefaultShowScreenButton() {
        return defaultShowScreenButton;
    }

    public int getSupportPlayerNum() {
        return supportPlayerNum;
    }

    public long getBurstPeriod() {
        return burstPeriod;
    }

    public HashMap<String, Integer> getDefaultHandleMap() {
        return defaultHandleMap;
    }

    public void setDefaultHandleMap(HashMap<String, Integer> defaultHandleMap) {
        this.defaultHandleMap = defaultHandleMap;
    }

    /**
     * Null until setCurrentHandleMap is called.
     */
    public HandleConfig getCurrentHandleMap() {
        return currentHandleMap;
    }

    public void setCurrentHandleMap(HandleConfig currentHandleMap) {
        this.currentHandleMap = currentHandleMap;
    }

    public float getClassicRockerCallbackRatio() {
        return classicRockerCallbackRatio;
    }

    /**
     * Collects settings in mutable fields with defaults. The landscape buttons and the rocker type
     * are required up front, and everything else is optional. Each setter returns this for
     * chaining, and nothing is checked or combined until build().
     */
    public static class Builder {

        /**
         * Defaults are white for the normal overlay colour and red for the touched one.
         */
        private int operateButtonLocNormalColor = Color.WHITE;
        private int operateButtonLocSelectedColor = Color.RED;

        private LinkedHashSet<ClickOperateButtonBean> landscapeButtons;
        private LinkedHashSet<ClickOperateButtonBean> portraitButtons;

        /**
         * Rocker coordinates start at -1 and reach the single rocker unchanged if they are never
         * set.
         */
        private int landRockerX = -1;
        private int landRockerY = -1;

        private int portRockerX = -1;
        private int portRockerY = -1;

        private int rockerType;

        /**
         * Alpha and size ratio default to 1, the same value that getProcessedSet treats as not yet
         * customised on a bean.
         */
        private float landAlpha = 1f;
        private float portAlpha = 1f;

        private float landSizeRatio = 1f;
        private float portSizeRatio = 1f;

        private float classicRockerCallbackRatio = 0F;

        private LinkedHashSet<RockerOperateButtonBean> landscapeRockers;
        private LinkedHashSet<RockerOperateButtonBean> portraitRockers;

        private long burstPeriod = 100;

        private boolean defaultShowScreenButton = false;

        private HashMap<String, Integer> defaultHandleMap = null;

        /**
         * Two players by default, so unless this is changed, build() doubles the key name and key
         * code arrays.
         */
        private int supportPlayerNum = 2;

        private int[] handleMapValues = null;
        private String[] handleMapNames = null;

        /**
         * landscapeButtons must be non-null, because getProcessedSet(true) calls addAll on it, and
         * addAll throws NullPointerException when given null.
         */
        public Builder(LinkedHashSet<ClickOperateButtonBean> landscapeButtons, int rockerType) {
            this.landscapeButtons = landscapeButtons;
            this.rockerType = rockerType;
        }

        /**
         * 设置控制按钮设置位置-默认颜色
         *
         * @param normalColor 默认颜色
         */
        public Builder setOperateButtonLocNormalColor(int normalColor) {
            operateButtonLocNormalColor = normalColor;
            return this;
        }

        /**
         * 设置控制按钮设置位置-触动颜色
         *
         * @param selectedColor 触动颜色
         */
        public Builder setOperateButtonLocSelectedColor(int selectedColor) {
            operateButtonLocSelectedColor = selectedColor;
            return this;
        }

        public Builder setPortraitButtons(LinkedHashSet<ClickOperateButtonBean> portraitButtons) {
            this.portraitButtons = portraitButtons;
            return this;
        }

        /**
         * 设置横屏摇杆X坐标
         *
         * @param landRockerX 横屏摇杆X坐标
         */
        public Builder setLandRockerX(int landRockerX) {
            this.landRockerX = landRockerX;
            return this;
        }

        /**
         * 设置横屏摇杆Y坐标
         *
         * @param landRockerY 横屏摇杆Y坐标
         */
        public Builder setLandRockerY(int landRockerY) {
            this.landRockerY = landRockerY;
            return this;
        }

        /**
         * 设置竖屏摇杆X坐标
         *
         * @param portRockerX 竖屏摇杆X坐标
         */
        public Builder setPortRockerX(int portRockerX) {
            this.portRockerX = portRockerX;
            return this;
        }

        /**
         * 设置竖屏摇杆Y坐标
         *
         * @param portRockerY 竖屏摇杆Y坐标
         */
        public Builder setPortRockerY(int portRockerY) {
            this.portRockerY = portRockerY;
            return this;
        }

        /**
         * true targets landscape and false targets portrait; the other orientation keeps its
         * value.
         */
        public Builder setAlpha(float alpha, boolean landscaped) {
            if (landscaped) {
                landAlpha = alpha;
            } else {
                portAlpha = alpha;
            }
            return this;
        }

        /**
         * Sets landscape and portrait alpha to the same value. Size ratio has no such
         * both-orientation overload.
         */
        public Builder setAlpha(float alpha) {
            landAlpha = portAlpha = alpha;
            return this;
        }

        public Builder setSizeRatio(float ratio, boolean landscaped) {
            if (landscaped) {
                landSizeRatio = ratio;
            } else {
                portSizeRatio = ratio;
            }
            return this;
        }

        /**
         * 经典摇杆配置
         *
         * @param ratio 经典摇杆回调间隔占比
         */
        public Builder setClassicRockerCallbackRatio(float ratio) {
            classicRockerCallbackRatio = ratio;
            return this;
        }

        /**
         * 设置横屏摇杆
         *
         * @param landscapeRockers 摇杆列表
         */
        public Builder setLandscapeRockers(LinkedHashSet<RockerOperateButtonBean> landscapeRockers) {
            this.landscapeRockers = landscapeRockers;
            return this;
        }

        /**
         * 设置竖屏摇杆
         *
         * @param portraitRockers 摇杆列表
         */
        public Builder setPortraitRockers(LinkedHashSet<RockerOperateButtonBean> portraitRockers) {
            this.portraitRockers = portraitRockers;
            return this;
        }

        /**
         * 设置支持的玩家数量，用于映射对应的keyCode
         *
         * @param supportPlayerNum 支持的玩家数量
         */
        public Builder setSupportPlayerNum(int supportPlayerNum) {
            this.supportPlayerNum = supportPlayerNum;
            return this;
        }

        /**
         * 设备连发间隔
         *
         * @param burstPeriod 间隔时间
         */
        public Builder setBurstPeriod(long burstPeriod) {
            this.burstPeriod = burstPeriod;
            return this;
        }

        /**
         * 初始化时是否显示截屏按钮
         *
         * @param defaultShowScreenButton 是否显示
         */
        public Builder setDefaultShowScreenButton(boolean defaultShowScreenButton) {
            this.defaultShowScreenButton = defaultShowScreenButton;
            return this;
        }

        /**
         * 设置支持的按键
         *
         * @param handleMapValues  按键值
         * @param handleMapNames   按键名称
         * @param defaultHandleMap 默认按键
         */
        public Builder setHandleMap(int[] handleMapValues, String[] handleMapNames, HashMap<String, Integer> defaultHandleMap) {
            // The arrays are kept as given and expanded per player only in build(). The map is
            // passed through FileUtils.deepCopy by the OperateConfig constructor.
            this.defaultHandleMap = defaultHandleMap;
            this.handleMapValues = handleMapValues;
            this.handleMapNames = handleMapNames;
            return this;
        }

        /**
         * 获取按键名称
         */
        private String[] getHandleMapNames() {
            // Repeats the whole name array once per player, in player order, so names {A, B} with
            // 3 players become {A, B, A, B, A, B}. With one player or fewer, the original array
            // itself is returned, not a copy.
            if (handleMapNames == null) {
                return null;
            }
            String[] names = handleMapNames;
            if (supportPlayerNum > 1) {
                names = new String[handleMapNames.length * supportPlayerNum];
                for (int i = 1; i <= supportPlayerNum; i++) {
                    System.arraycopy(handleMapNames, 0, names, (i - 1) * handleMapNames.length, handleMapNames.length);
                }
            }
            return names;
        }

        /**
         * 获取按键值，每位玩家的按键值依次偏移100000
         */
        private int[] getHandleMapValues() {
            // Same block layout as getHandleMapNames, with each block shifted by (i - 1) * 100000.
            // For example, codes {20, 21} with 2 players become {20, 21, 100020, 100021}, so one
            // code identifies both the key and the player. With one player or fewer, the original
            // array is returned unchanged.
            if (handleMapValues == null) {
                return null;
            }
            int[] values = handleMapValues;
            if (supportPlayerNum > 1) {
                values = new int[handleMapValues.length * supportPlayerNum];
                for (int i = 1; i <= supportPlayerNum; i++) {
                    System.arraycopy(this.handleMapValues, 0, values, (i - 1) * handleMapValues.length, handleMapValues.length);
                    for (int m = 0; m < handleMapValues.length; m++) {
                        values[(i - 1) * handleMapValues.length + m] = handleMapValues[m] + (i - 1) * 100000;
                    }
                }
            }
            return values;
        }

        /**
         * Builds the ordered button set for one orientation. LinkedHashSet keeps insertion order:
         * first a fresh single rocker at that orientation's coordinates with the Builder's
         * rockerType, then that orientation's extra rockers, then its click buttons. An element
         * equal to one already present is not added again. For portrait it returns null when no
         * portrait buttons were set, even if portrait rockers were.
         */
        private LinkedHashSet<BaseOperateButtonBean> getProcessedSet(boolean landscaped) {
            if (!landscaped && portraitButtons == null) {
                //未配置竖屏按钮信息
                return null;
            }
            LinkedHashSet<BaseOperateButtonBean> processedButtons = new LinkedHashSet<>();
            RockerOperateButtonBean rockerOperateButtonBean = new RockerOperateButtonBean(landscaped ? landRockerX : portRockerX, landscaped ? landRockerY : portRockerY, rockerType);
            //添加单独摇杆
            processedButtons.add(rockerOperateButtonBean);
            //添加多摇杆
            if (landscaped && landscapeRockers != null) {
                processedButtons.addAll(landscapeRockers);
            }
            if (!landscaped && portraitRockers != null) {
                processedButtons.addAll(portraitRockers);
            }
            //添加按钮
            processedButtons.addAll(landscaped ? landscapeButtons : portraitButtons);
            // Applies the orientation-wide alpha and size ratio only to beans still at exactly 1.
            // A bean at alpha 0.6 keeps it, while one at 1 takes landAlpha, for example 0.8. These
            // are the caller's own bean objects, so the change also shows in the sets passed to
            // the Builder.
            for (BaseOperateButtonBean bean : processedButtons) {
                if (bean.getAlpha() == 1) {
                    bean.setAlpha(landscaped ? landAlpha : portAlpha);
                }
                if (bean.getSizeRatio() == 1) {
                    bean.setSizeRatio(landscaped ? landSizeRatio : portSizeRatio);
                }
            }
            return processedButtons;
        }

        /**
         * The static HandleManager.keyNames and keyCodes are replaced first; they become null when
         * setHandleMap was never called, and each build() overwrites what an earlier one stored.
         * Java evaluates arguments left to right, so the landscape set is processed before the
         * portrait one.
         */
        public OperateConfig build() {
            HandleManager.keyNames = getHandleMapNames();
            HandleManager.keyCodes = getHandleMapValues();
            return new OperateConfig(operateButtonLocNormalColor, operateButtonLocSelectedColor, getProcessedSet(true), getProcessedSet(false), burstPeriod, classicRockerCallbackRatio, supportPlayerNum, defaultHandleMap, defaultShowScreenButton);
        }
    }
}
