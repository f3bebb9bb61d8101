package com.norvinor.settings;

/**
 * Screen display modes. Each constant carries a fixed label, which getLabel returns.
 */
public enum ScreenMode {
    DEFAULT("默认"),      // 默认状态（枚举值为默认）
    FULLSCREEN("全屏");       // 全屏状态（枚举值为全屏）

    // 私有字段存储枚举项的显示文本
    private final String label;

    /**
     * 枚举构造函数（私有，不可外部调用）
     * @param label 枚举项的显示文本
     */
    ScreenMode(String label) {
        this.label = label;
    }

    /**
     * 获取枚举项的显示文本
     * @return 显示文本（如"默认"、"全屏"）
     */
    public final String getLabel() {
        return label;
    }
}
