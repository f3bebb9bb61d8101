package com.norvinor.library.listener;

import com.norvinor.library.bean.OperateModel;

/**
 * Receives an OperateModel to apply through one callback.
 */
public interface OperateModelListener {
    public void applyModel(OperateModel operateModel);
}
