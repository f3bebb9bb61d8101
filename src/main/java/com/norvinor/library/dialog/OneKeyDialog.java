/*
 * Shows a setup dialog where the user builds one-key macro buttons C1 to C4 as ordered lists of
 * press, release and send operations. show(View) opens the dialog, which runs onCreate to wire the
 * views, then loads the one-key buttons from OperateManager2 and selects C1. Selecting a type
 * radio loads that button's bean into OneKeyInputView and syncs the advanced-mode box and interval
 * radios to it. Grid taps append operations to the current bean, and Save writes every active bean
 * back to the manager's operate-button set.
 */
package com.norvinor.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvinor.DimenRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.StyleRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.adapter.ThumbnailAdapter;
import com.norvinor.library.bean.Action;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.view.OneKeyInputView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能描述：一键操作弹窗
 */
public class OneKeyDialog extends AlertDialog implements View.OnClickListener {


    private Context context;

    public OneKeyDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
    }

    private ImageView btnClose;
    private Button btnSave;
    private RadioButton btnC1;

    /**
     * Holds the tappable action names: directions and burst-button ids, plus "SEND" while advanced
     * mode is on.
     */
    private ThumbnailAdapter adapter;
    private OneKeyInputView inputView;
    private CheckBox advancedModeBox;
    /**
     * Weakly held root view of the caller, read only to place the default buttons, so the dialog
     * does not keep that view alive.
     */
    private WeakReference<View> anchorView;
    private RadioButton rbShort;
    private RadioButton rbMiddle;
    private RadioButton rbLong;

    /**
     * 初始化Dialog
     */
    private void initWindow() {
        setContentView(LayoutRes.pop_one_key);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        btnClose = findViewById(IdRes.btn_close);
        btnClose.setOnClickListener(this);
        btnSave = findViewById(IdRes.btn_save);
        btnSave.setOnClickListener(this);
        // Each checked type loads the bean of that type; ids other than the four are ignored.
        RadioGroup typeGroup = findViewById(IdRes.rg);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == IdRes.rb_c1) {
                    applyButtonType(OneKeyOperateButtonBean.C1);
                } else if (checkedId == IdRes.rb_c2) {
                    applyButtonType(OneKeyOperateButtonBean.C2);
                } else if (checkedId == IdRes.rb_c3) {
                    applyButtonType(OneKeyOperateButtonBean.C3);
                } else if (checkedId == IdRes.rb_c4) {
                    applyButtonType(OneKeyOperateButtonBean.C4);
                }
            }
        });
        btnC1 = findViewById(IdRes.rb_c1);
        GridView gridView = findViewById(IdRes.btn_contain_layout);
        adapter = new ThumbnailAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final String action = (String) adapter.getItem(position);
                sendAction(action);
            }
        });
        inputView = findViewById(IdRes.input_view);
        advancedModeBox = findViewById(IdRes.cb_advanced_mode);
        advancedModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed tells a user tap apart from the setChecked call in applyButtonType.
                setAdvancedMode(isChecked, buttonView.isPressed());
            }
        });
        setButtonDrawables(DrawableRes.bg_checkbox_rec, advancedModeBox);

        findViewById(IdRes.btn_clean).setOnClickListener(this);
        findViewById(IdRes.btn_delete).setOnClickListener(this);
        RadioGroup intervalGroup = findViewById(IdRes.rg_interval);
        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                OneKeyOperateButtonBean buttonBean = inputView.getOneKeyOperateButtonBean();
                if (checkedId == IdRes.rb_interval_short) {
                    buttonBean.setInterval(OneKeyOperateButtonBean.INTERVAL_SHORT);
                } else if (checkedId == IdRes.rb_interval_middle) {
                    buttonBean.setInterval(OneKeyOperateButtonBean.INTERVAL_MIDDLE);
                } else if (checkedId == IdRes.rb_interval_long) {
                    buttonBean.setInterval(OneKeyOperateButtonBean.INTERVAL_LONG);
                }
            }
        });
        rbShort = findViewById(IdRes.rb_interval_short);
        rbMiddle = findViewById(IdRes.rb_interval_middle);
        rbLong = findViewById(IdRes.rb_interval_long);
        setButtonDrawables(DrawableRes.bg_checkbox_circle, rbShort, rbMiddle, rbLong);

        populateActionList();
    }

    /**
     * "SEND" is always added as a send step; any other action becomes a press step, or, in
     * advanced mode, lets the user pick press or release first.
     */
    private void sendAction(String action) {
        if (inputView == null || advancedModeBox == null) {
            return;
        }
        if (action.equals("SEND")) {
            inputView.addOperate(new OneKeyOperate(Action.SEND, action));
        } else if (advancedModeBox.isChecked()) {
            showActionChooser(action);
        } else {
            inputView.addOperate(new OneKeyOperate(Action.DOWN, action));
        }
    }

    /**
     * 应用按钮类型
     *
     * @param buttonType 按钮类型
     */
    private void applyButtonType(int buttonType) {
        if (inputView == null) {
            return;
        }
        OneKeyOperateButtonBean bean = findButtonByType(buttonType);
        if (bean != null) {
            inputView.setButtonBean(bean);
            // When the middle radio was not already checked, its group listener then stores
            // INTERVAL_MIDDLE on the bean, so an unknown interval becomes middle.
            advancedModeBox.setChecked(bean.isAdvancedMode());
            switch (bean.getInterval()) {
                case OneKeyOperateButtonBean.INTERVAL_SHORT://较快
                    rbShort.setChecked(true);
                    break;
                case OneKeyOperateButtonBean.INTERVAL_LONG://较慢
                    rbLong.setChecked(true);
                    break;
                case OneKeyOperateButtonBean.INTERVAL_MIDDLE://普通
                default:
                    rbMiddle.setChecked(true);
                    break;
            }
        }
    }

    /**
     * 根据类型查找对应的一键操作按钮数据
     *
     * @param buttonType 按钮类型
     * @return 如果没找到，则返回空
     */
    private OneKeyOperateButtonBean findButtonByType(int buttonType) {
        // Returns the first match in insertion order, so a saved button of a type wins over the
        // default created later in createDefaultButtons.
        for (OneKeyOperateButtonBean bean : buttonBeans) {
            if (buttonType == bean.getOneKeyType()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Filled in show through createDefaultButtons; applyButtonType and saveButtons read it, so it
     * must be set before C1 is checked.
     */
    private LinkedHashSet<OneKeyOperateButtonBean> buttonBeans;

    /**
     * Starts from the manager's saved one-key buttons, then adds four empty defaults in a 2x2 grid
     * of 55dp cells; a default is only reached by type if no saved button of that type comes
     * before it.
     */
    private void createDefaultButtons() {
        buttonBeans = FileUtils.deepCopy(OperateManager2.getInstance().getOneKeyButtons());
        final int width = DisplayUtils.dpToPx(55);
        int startX, startY;
        View anchorView;
        if (this.anchorView == null || (anchorView = this.anchorView.get()) == null) {
            startX = width;
            startY = width;
        } else {
            // Places the grid near the right edge, centred on half the height: a 1080x720 root
            // with 55px cells gives C1 at (970,305), C2 (1025,305), C3 (970,360), C4 (1025,360).
            startX = anchorView.getWidth() - width * 2;
            startY = anchorView.getHeight() / 2 - width;
        }
        // -1 means no operate button exists; otherwise the first button's alpha is copied so the
        // new buttons match the current opacity.
        float alpha = -1;
        Set<BaseOperateButtonBean> beans = OperateManager2.getInstance().getOperateButtons();
        if (beans != null) {
            for (BaseOperateButtonBean bean : beans) {
                alpha = bean.getAlpha();
                break;
            }
        }
        {
            OneKeyOperateButtonBean beanC1 = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C1, startX, startY, new ArrayList<OneKeyOperate>());
            if (alpha != -1) {
                beanC1.setAlpha(alpha);
            }
            buttonBeans.add(beanC1);
        }

        {
            OneKeyOperateButtonBean beanC2 = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C2, startX + width, startY, new ArrayList<OneKeyOperate>());
            if (alpha != -1) {
                beanC2.setAlpha(alpha);
            }
            buttonBeans.add(beanC2);
        }

        {
            OneKeyOperateButtonBean beanC3 = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C3, startX, startY + width, new ArrayList<OneKeyOperate>());
            if (alpha != -1) {
                beanC3.setAlpha(alpha);
            }
            buttonBeans.add(beanC3);
        }

        {
            OneKeyOperateButtonBean beanC4 = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C4, startX + width, startY + width, new ArrayList<OneKeyOperate>());
            if (alpha != -1) {
                beanC4.setAlpha(alpha);
            }
            buttonBeans.add(beanC4);
        }


    }

    /**
     * Only the beans in buttonBeans are touched; other operate buttons in the manager's set stay
     * as they are.
     */
    private void saveButtons() {
        Set<BaseOperateButtonBean> beans = OperateManager2.getInstance().getOperateButtons();
        for (BaseOperateButtonBean buttonBean : buttonBeans) {
            if (buttonBean instanceof OneKeyOperateButtonBean) {
                OneKeyOperateButtonBean oneKeyButton = (OneKeyOperateButtonBean) buttonBean;
                boolean active = oneKeyButton.isActive();
                // Removed first because Set.add keeps an equal element already present, so the
                // edited bean replaces it; inactive beans are left removed.
                beans.remove(buttonBean);
                if (active) {
                    beans.add(buttonBean);
                }
            }
        }
        OperateManager2.getInstance().refreshView();
    }

    /**
     * 设置一个drawable到CompoundButton上面
     *
     * @param resId 指定的drawable
     * @param views CompoundButton控件
     */
    private void setButtonDrawables(int resId, CompoundButton... views) {
        Resources res = AiwuApplication.getContext().getResources();
        int iconSize = res.getDimensionPixelOffset(DimenRes.qb_px_25);
        for (CompoundButton view : views) {
            Drawable drawableCheck = AiwuApplication.getContext().getResources().getDrawable(resId);
            drawableCheck.setBounds(0, 0, iconSize, iconSize);
            view.setCompoundDrawables(drawableCheck, null, null, null);
        }
    }

    /**
     * 弹出键盘操作设置提示
     *
     * @param action 指定的action如果选择action
     */
    private void showActionChooser(final String action) {
        DialogHelper.showDialogWithDefaultTitle(getContext(), AiwuApplication.getContext().getString(StringRes.one_key_choose_action), AiwuApplication.getContext().getString(StringRes.one_key_action_down), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.addOperate(new OneKeyOperate(Action.DOWN, action));
            }
        }, AiwuApplication.getContext().getString(StringRes.one_key_action_up), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.addOperate(new OneKeyOperate(Action.UP, action));
            }
        });
    }

    /**
     * 设置是否支持高级模式
     *
     * @param advanceMode true将会增加发送按钮并让按键分为按下和松开两个阶段
     * @param fromUser    是否手动点击
     */
    private void setAdvancedMode(boolean advanceMode, boolean fromUser) {
        if (adapter != null) {
            List<String> actions = adapter.getPaths();
            if (actions == null) {
                return;
            }

            if (advanceMode) {
                if (!actions.contains("SEND")) {
                    actions.add("SEND");
                }
            } else {
                actions.remove("SEND");
            }
            adapter.notifyDataSetChanged();
        }
        // Programmatic changes are not forwarded, so the mode just loaded from a bean is not
        // written back to inputView.
        if (inputView != null && fromUser) {
            inputView.setAdvancedMode(advanceMode);
        }
    }

    /**
     * show() runs first because onCreate, which creates the views, runs on the first show;
     * createDefaultButtons must finish before btnC1 is checked, since that fires the type
     * listener.
     */
    public void show(View view) {
        show();
        anchorView = new WeakReference<>(view.getRootView());
        DialogHelper.applyDialogSize(this, 0.8f, 0.95f, 0.9f, 0.0f);
        createDefaultButtons();
        btnC1.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Close discards edits to the copied beans; Save writes them to the manager before
        // dismissing.
        if (v.getId() == IdRes.btn_close) {
            dismiss();
        } else if (v.getId() == IdRes.btn_save) {
            saveButtons();
            dismiss();
        } else if (v.getId() == IdRes.btn_clean) {
            if (inputView != null) {
                inputView.clearOperates();
            }
        } else if (v.getId() == IdRes.btn_delete) {
            if (inputView != null) {
                inputView.removeOperate();
            }
        }
    }

    /**
     * Builds the grid list as every direction but the centre, in enum order, followed by each
     * burst button's id.
     */
    private void populateActionList() {
        HashSet<BaseOperateButtonBean> beans = FileUtils.deepCopy(OperateManager2.getInstance().getBaseButtons());
        if (beans == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            if (direction != Direction.DIRECTION_CENTER) {
                paths.add(direction.name());
            }
        }//所有方向
        for (BaseOperateButtonBean bean : beans) {
            if (bean instanceof BurstOperateButtonBean) {
                paths.add(bean.getId());
            }
        }
        adapter.setPaths(paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up its children.
        initWindow();
        initViews();
    }


}
