package com.norvinor.library.bean;

/**
 * @Description 游戏中的菜单列表
 */
public enum Menu {
    /**************************     底部菜单     ***********************/
    /**
     * 【退出】游戏
     */
    BOTTOM_EXIT(1),
    /**
     * 【重启】游戏
     */
    BOTTOM_RELOAD(1),
    /**
     * 【声音】开启，关闭
     */
    BOTTOM_SOUND(1),
    /**
     * 【BIOS】选择
     */
    BOTTOM_BIOS(1),
    /**
     * 【游戏】震动
     */
    BOTTOM_SHAKE(1),
    /**
     * 【触屏】设置
     */
    BOTTOM_SETTING(1),
    /**
     * 【按钮】编辑
     */
    BOTTOM_OPERATE(1),
    /**
     * 【按键】设置
     */
    BOTTOM_HANDLE(1),

    /**
     * 换碟
     */
    BOTTOM_SWITCH_DISC(1),
    /**
     * 格斗
     */
    BOTTOM_FIGHT(1),
    /**************************     快捷菜单     ***********************/
    /**
     * 【游戏】作弊
     */
    FAST_CHEAT(2),
    /**
     * 【游戏】截图
     */
    FAST_SNAP(2),
    /**
     * 【游戏】加速
     */
    FAST_SPEED(2),
    /**
     * 【游戏】旋转
     */
    FAST_ORIENTATION(2),
    /**
     * 【触屏】操作模式
     */
    FAST_TOUCH(2),
    /**
     * 【游戏】存档
     */
    FAST_ARCHIVE(2),
    /**
     * 【游戏】设置
     */
    FAST_SETTING(2),

    /**
     * 内存
     */
    FAST_MEMORY(2),

    /**
     * 刘海屏
     */
    FAST_EXPAND_TO_CUTOUT(2);


    /**
     * 类型
     */
    private int type;

    /**
     * A type of 1 means bottom menu and 2 means quick menu. Any other value would be neither.
     */
    Menu(int type) {
        this.type = type;
    }


    /**
     * 是否为底部菜单
     */
    public boolean isBottomMenu (){
        // Every declared constant uses 1 or 2, so exactly one of these two checks is true for
        // each.
        return type == 1;
    }
    /**
     * 是否为快捷菜单
     */
    public boolean isFastMenu (){
        return type == 2;
    }
}
