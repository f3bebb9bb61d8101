package com.norvinor.library.bean;

/**
 * @Description  作弊码校验结果，由 CheatHost.addCheat / modifyCheat 返回
 */
public class CheatAddResult {
    private final boolean success;
    private final String desc;
    private final String cheatCode;
    /**
     * 代码各部分之间的分隔符，可为null；保存前替换为","
     */
    private final String codeJoiner;

    public CheatAddResult(boolean success, String desc, String cheatCode, String codeJoiner) {
        this.success = success;
        this.desc = desc;
        this.cheatCode = cheatCode;
        this.codeJoiner = codeJoiner;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDesc() {
        return desc;
    }

    public String getCheatCode() {
        return cheatCode;
    }

    public String getCodeJoiner() {
        return codeJoiner;
    }
}
