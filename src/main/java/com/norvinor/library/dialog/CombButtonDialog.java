/*
 * Lets the user assign burst buttons to four combination slots, F1 to F4, and writes the active
 * combination buttons into the manager's operate buttons. show(View) is the entry point. It first
 * shows the dialog, which runs onCreate to build the views and fill the grid with burst buttons.
 * It then builds the four combination beans around the anchor's root view and checks the first
 * radio. The radio group picks which slot the grid reflects, and each grid tap adds that slot's
 * burst bean to combBeans or removes it. Save pushes combBeans into the manager and refreshes its
 * view, while close leaves the manager unchanged.
 */
package com.norvinor.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StyleRes;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.CheckOperateButtonBean;
import com.norvinor.library.bean.CombOperateButtonBean;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.adapter.CheckOperateButtonAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 组合按键弹窗
 */

public class CombButtonDialog extends AlertDialog implements View.OnClickListener {

    private Context context;
    private RadioGroup typeGroup;
    private RadioButton firstRadio;
    /**
     * Holds the check beans shown in the grid; these are the objects whose checked flag the click
     * listener toggles and updateChecks rewrites.
     */
    private CheckOperateButtonAdapter buttonAdapter;
    /**
     * 根视图,用于计算组合按键的初始位置
     */
    private WeakReference<View> anchorView;
    /**
     * Combination beans being edited, one per F type after initCombBeans; looked up by type in
     * findCombBean and written to the manager only in saveCombBeans.
     */
    private LinkedHashSet<CombOperateButtonBean> combBeans;
    private GridView buttonGrid;
    private Button saveButton;
    private ImageView closeButton;

    /**
     * 加载可选的连发按键
     */
    private void loadCheckedItems() {
        // Works on the set returned by FileUtils.deepCopy of the manager's base buttons; a null
        // result returns early and leaves the grid's items as they were.
        HashSet<BaseOperateButtonBean> baseButtons = FileUtils.deepCopy(OperateManager2.getInstance().getBaseButtons());
        if (baseButtons == null) {
            return;
        }
        List<CheckOperateButtonBean> checkBeans = new ArrayList<>();
        for (BaseOperateButtonBean bean : baseButtons
        ) {
            // Only burst buttons become grid entries, each converted with toCheckBean; other base
            // button kinds are skipped.
            if (bean instanceof BurstOperateButtonBean) {
                checkBeans.add(((BurstOperateButtonBean) bean).toCheckBean());
            }
        }
        buttonAdapter.setItems(checkBeans);
    }

    /**
     * Linear scan that returns the first bean whose combType matches, or null when none does, for
     * instance before initCombBeans has filled the set.
     */
    private CombOperateButtonBean findCombBean(int combType) {
        Iterator<CombOperateButtonBean> iterator = combBeans.iterator();
        while (iterator.hasNext()) {
            CombOperateButtonBean bean = iterator.next();
            if (combType == bean.getCombType()) {
                return bean;
            }
        }
        return null;
    }

    private void initWindow() {
        setContentView(LayoutRes.pop_comb_btn);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        closeButton = findViewById(IdRes.btn_close);
        closeButton.setOnClickListener(this);
        saveButton = findViewById(IdRes.btn_save);
        saveButton.setOnClickListener(this);
        typeGroup = findViewById(IdRes.rg);
        // Switching slot only redraws the grid's checks from that slot's burst set; no set is
        // changed here.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == IdRes.rb_f1) {
                    selectCombType(CombOperateButtonBean.F1 /* 复合按键类型1 */);
                } else if (checkedId == IdRes.rb_f2) {
                    selectCombType(CombOperateButtonBean.F2 /* 复合按键类型2 */);
                } else if (checkedId == IdRes.rb_f3) {
                    selectCombType(CombOperateButtonBean.F3 /* 复合按键类型3 */);
                } else if (checkedId == IdRes.rb_f4) {
                    selectCombType(CombOperateButtonBean.F4 /* 复合按键类型4 */);
                }
            }
        });
        firstRadio = findViewById(IdRes.rb_f1);
        buttonGrid = findViewById(IdRes.btn_contain_layout);
        buttonAdapter = new CheckOperateButtonAdapter();
        buttonGrid.setAdapter(buttonAdapter);
        buttonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckOperateButtonBean bean = (CheckOperateButtonBean) buttonAdapter.getItem(position);
                // The new state is worked out once before toggling, so the same value drives the
                // bean and the slot update; tapping an unchecked entry gives isChecked true and
                // adds its burst bean to the selected slot.
                boolean isChecked = !bean.isChecked();
                bean.setChecked(!bean.isChecked());
                view.invalidate();
                BurstOperateButtonBean burstBean = bean.toBurstBean();
                // The checked radio decides which slot gets the change; with no radio checked (id
                // -1) no branch matches and only the grid's flag changes.
                int checkedId = typeGroup.getCheckedRadioButtonId();
                if (checkedId == IdRes.rb_f1) {
                    updateBurstBean(CombOperateButtonBean.F1, isChecked, burstBean);
                } else if (checkedId == IdRes.rb_f2) {
                    updateBurstBean(CombOperateButtonBean.F2, isChecked, burstBean);
                } else if (checkedId == IdRes.rb_f3) {
                    updateBurstBean(CombOperateButtonBean.F3, isChecked, burstBean);
                } else if (checkedId == IdRes.rb_f4) {
                    updateBurstBean(CombOperateButtonBean.F4, isChecked, burstBean);
                }
            }
        });
        // Runs during onCreate, so the grid is filled before show(View) builds combBeans.
        loadCheckedItems();
    }

    /**
     * Adds on check and removes on uncheck, following the set's equals, so a repeated add leaves
     * one entry; a slot that is not found makes the call do nothing.
     */
    private void updateBurstBean(int combType, boolean isChecked, BurstOperateButtonBean burstBean) {
        CombOperateButtonBean bean = findCombBean(combType);
        if (bean != null) {
            LinkedHashSet<BurstOperateButtonBean> set = bean.getBurstOperateButtonBeans();
            if (isChecked) {
                set.add(burstBean);
            } else {
                set.remove(burstBean);
            }
        }
    }

    /**
     * A slot that is not found passes null, which clears every check in the grid.
     */
    private void selectCombType(int combType) {
        LinkedHashSet<BurstOperateButtonBean> beans = null;
        CombOperateButtonBean bean = findCombBean(combType);
        if (bean != null) {
            beans = bean.getBurstOperateButtonBeans();
        }
        updateChecks(beans);
    }

    /**
     * 更新选中按钮
     *
     * @param burstOperateButtonBeans 全连发对象集合,null不选中.
     */

    private void updateChecks(LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        // Every item's flag is reset: an entry is checked only when the given set contains it, so
        // a null or empty set unchecks all, and the grid redraws once at the end.
        List<CheckOperateButtonBean> beans = buttonAdapter.getItems();
        Iterator<CheckOperateButtonBean> iterator = beans.iterator();
        while (iterator.hasNext()) {
            CheckOperateButtonBean bean = iterator.next();
            bean.setChecked(burstOperateButtonBeans != null && burstOperateButtonBeans.contains(bean));
        }
        buttonAdapter.notifyDataSetChanged();
    }

    private void initCombBeans() {
        combBeans = FileUtils.deepCopy(OperateManager2.getInstance().getCombButtons());
        // -1 marks that no alpha was found, in which case each new bean keeps the alpha that
        // create gave it.
        float alpha = -1f;
        // The four new buttons form a 2x2 block of size-pixel cells. With a 1080x1920 root and
        // size 100, x=440 and y=860, so F1 sits at (440,860), F2 at (540,860), F3 at (440,960) and
        // F4 at (540,960); without a live anchor the block starts at (size, size).
        int size = DisplayUtils.dpToPx(BurstOperateButtonBean.DEFAULT_SIZE_DP);
        int x = size, y = size;
        View rootView;
        if (anchorView != null && (rootView = anchorView.get()) != null) {
            x = rootView.getWidth() / 2 - size;
            y = rootView.getHeight() / 2 - size;
        }
        LinkedHashSet<BurstOperateButtonBean> bursts;
        // Only the first operate button in the set's iteration order supplies the alpha for all
        // four new buttons.
        Set<BaseOperateButtonBean> operateButtons = OperateManager2.getInstance().getOperateButtons();
        if (operateButtons != null) {
            Iterator<BaseOperateButtonBean> iterator = operateButtons.iterator();
            if (iterator.hasNext()) {
                BaseOperateButtonBean firstButton = iterator.next();
                alpha = firstButton.getAlpha();
            }
        }
        bursts = new LinkedHashSet<>();
        // Each slot gets its own empty burst set, so checks made in one slot do not appear in
        // another.
        CombOperateButtonBean bean = CombOperateButtonBean.create(CombOperateButtonBean.F1, x, y, bursts);
        if (alpha != -1) {
            bean.setAlpha(alpha);
        }
        // If the copied set already holds a bean equal to this one, Set.add keeps the existing
        // bean and drops the new one.
        combBeans.add(bean);

        int secondX = x + size;
        int secondY = y;
        bursts = new LinkedHashSet<>();
        bean = CombOperateButtonBean.create(CombOperateButtonBean.F2, secondX, secondY, bursts);
        if (alpha != -1) {
            bean.setAlpha(alpha);
        }
        combBeans.add(bean);
        int thirdX = x;
        int thirdY = y + size;
        bursts = new LinkedHashSet<>();
        bean = CombOperateButtonBean.create(CombOperateButtonBean.F3, thirdX, thirdY, bursts);
        if (alpha != -1) {
            bean.setAlpha(alpha);
        }
        combBeans.add(bean);

        int fourthX = x + size;
        int fourthY = y + size;
        bursts = new LinkedHashSet<>();
        bean = CombOperateButtonBean.create(CombOperateButtonBean.F4, fourthX, fourthY, bursts);
        if (alpha != -1) {
            bean.setAlpha(alpha);
        }
        combBeans.add(bean);
    }

    private void saveCombBeans() {
        // Edits the manager's own operate set in place, then asks the manager to redraw.
        Set<BaseOperateButtonBean> baseOperateButtonBeans = OperateManager2.getInstance().getOperateButtons();
        Iterator<CombOperateButtonBean> iterator = combBeans.iterator();
        while (iterator.hasNext()) {
            BaseOperateButtonBean bean = iterator.next();
            if (bean instanceof CombOperateButtonBean) {
                boolean isActive = ((CombOperateButtonBean) bean).isActive();
                // Removing before adding lets the edited bean replace an equal one already in the
                // set, since Set.add would keep the old one; inactive beans are only removed.
                baseOperateButtonBeans.remove(bean);
                if (isActive) {
                    baseOperateButtonBeans.add(bean);
                }
            }
        }
        OperateManager2.getInstance().refreshView();
    }

    public void show(View anchor) {
        show();
        // The root view is held weakly, so the dialog does not keep it alive; initCombBeans reads
        // its size right after.
        anchorView = new WeakReference<>(anchor.getRootView());
        DialogHelper.applyDialogSize(this, 0.8f, 0.9f, 0.9f, 0.0f);
        initCombBeans();
        // Checking F1 fires the group listener, which draws F1's checks from combBeans, so the
        // beans must be built first; if F1 is already checked no event fires.
        firstRadio.setChecked(true);
    }


    public CombButtonDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Close dismisses without saving, so the edits in combBeans never reach the manager.
        if (view.getId() == IdRes.btn_close) {
            dismiss();
        } else if (view.getId() == IdRes.btn_save) {
            saveCombBeans();
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on the first show(); initViews needs the layout that initWindow sets.
        super.onCreate(savedInstanceState);
        initWindow();
        initViews();
    }
}
