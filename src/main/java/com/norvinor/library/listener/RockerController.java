package com.norvinor.library.listener;

import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.view.ClickOperateButtonView;
import com.norvinor.library.ui.view.RockerButtonView;

import java.util.List;

/**
 * Shows, hides, adds and removes rockers; findRockerView looks a view up by a direction string.
 */
public interface RockerController {
    public void showRockers();
    public void hideRockers();
    public void addRocker(BaseOperateButtonBean operateButtonBean);
    public ClickOperateButtonView findRockerView(String direction);
    public void removeRocker(int index);
    public List<RockerButtonView> getCurrentRockerViews();
}
