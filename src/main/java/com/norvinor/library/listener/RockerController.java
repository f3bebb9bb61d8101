package com.norvinor.library.listener;

import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.view.ClickOperateButtonView;
import com.norvinor.library.ui.view.RockerButtonView;

import java.util.List;

/**
 * Reloads the buttons, asks to save their layout, refreshes one button and replaces the rocker;
 * findButtonView looks a button view up by its id.
 */
public interface RockerController {
    public void reloadButtons();
    public void confirmSaveLayout();
    public void refreshButton(BaseOperateButtonBean operateButtonBean);
    public ClickOperateButtonView findButtonView(String id);
    public void replaceRocker(int rockerType);
    public List<RockerButtonView> getCurrentRockerViews();
}
