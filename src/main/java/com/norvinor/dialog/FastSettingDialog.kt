/*
 * Shows a quick-settings dialog over GameActivity with three rows: aspect ratio, screen filter and
 * screen mouse. When the dialog is created, each row reads its current value from
 * SettingsStore.instance, shows its label, and opens an AnchoredListPopup on click. Choosing an
 * item writes the choice to SettingsStore at once and updates the matching current* field and
 * label. Nothing reaches the game until dismiss, which sends all three current* fields to
 * gameActivity. "More settings" dismisses first, so the choices are applied, and then opens the
 * full settings page.
 */
package com.norvinor.dialog

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvinor.SettingsStore
import com.norvinor.dosbox.R
import com.norvinor.dosbox.databinding.DialogFastSettingBinding
import com.norvinor.library.ui.widget.popup.AnchoredListPopup
import com.norvinor.library.ui.DialogHelper
import com.norvinor.library.ui.DisplayUtils
import com.norvinor.settings.MouseClickOption
import com.norvinor.settings.ScreenMode
import com.norvinor.widget.HeightLimitListView
import com.pelreno.libretrodroid.GameActivity

/**
 * 快捷设置：画面比例、画面滤镜、屏幕鼠标
 */
class FastSettingDialog(private val gameActivity: GameActivity) : AlertDialog(gameActivity, R.style.AiWuDialog) {
    /**
     * Inflated with the dialog's own inflater the first time onCreate uses it.
     */
    private val binding: DialogFastSettingBinding by lazy {
        DialogFastSettingBinding.inflate(layoutInflater)
    }

    // 宽高比列表
    private val aspectRatios: Array<ScreenMode> by lazy { ScreenMode.values() }
    
    // 当前选中的宽高比
    private var currentAspectRatio: ScreenMode = ScreenMode.DEFAULT

    // 画面滤镜名称列表
    private val screenFilterNames: Array<String> by lazy {
        // Name i pairs with screenFilterValues[i], so this string array and that list must have
        // the same length and order.
        context.resources.getStringArray(R.array.screenFilter)
    }

    // 画面滤镜值列表，与名称列表一一对应
    private val screenFilterValues: ArrayList<Int> by lazy { arrayListOf(1, 3, 0, 2, 5) }
    
    // 当前选中的画面滤镜值
    private var currentScreenFilter = 1

    // 屏幕鼠标枚举列表
    private val screenMouseValues: Array<MouseClickOption> by lazy { MouseClickOption.values() }
    
    // 当前选中的屏幕鼠标
    private var currentScreenMouse: MouseClickOption = MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK

    /**
     * 应用宽高比设置
     */
    private fun applyAspectRatio(position: Int) {
        // The list position is stored, not the enum, so it only matches while ScreenMode.values()
        // keeps its order.
        with(SettingsStore.instance) {
            this.aspectRatio = position
        }
        currentAspectRatio = aspectRatios[position]
        binding.tvAspectRatio.text = currentAspectRatio.label
    }

    /**
     * 应用屏幕滤镜设置
     */
    private fun applyScreenFilter(position: Int) {
        // A popup position maps to a stored filter value through screenFilterValues, e.g. position
        // 2 gives value 0 and position 4 gives 5.
        val value = screenFilterValues[position]
        with(SettingsStore.instance) {
            this.screenFilter = value
        }
        currentScreenFilter = value
        // The reverse lookup returns the chosen position, so the label shown is the one the user
        // picked.
        binding.tvScreenFilter.text = screenFilterNames[screenFilterValues.indexOf(currentScreenFilter)]
    }

    /**
     * 应用屏幕鼠标设置
     */
    private fun applyScreenMouse(position: Int) {
        // As with the aspect ratio, the position in MouseClickOption.values() is stored, not the
        // enum itself.
        with(SettingsStore.instance) {
            this.screenMouse = position
        }
        currentScreenMouse = screenMouseValues[position]
        binding.tvScreenMouse.text = currentScreenMouse.label
    }

    /**
     * 显示宽高比选择弹窗
     */
    private fun showAspectRatioPopup(anchor: View) {
        // The list is created with 80 dp converted to pixels, while the other two popups use 120
        // dp.
        val listView = HeightLimitListView(context, DisplayUtils.dpToPx(80f))
        object : AnchoredListPopup(anchor, listView) {
            override fun onCreateContent(contentView: View) {
                (contentView as ListView).apply {
                    divider = ColorDrawable(ContextCompat.getColor(context, R.color.stroke_2))
                    dividerHeight = 1
                    // A transparent drawable, so a pressed row shows no highlight.
                    selector = ColorDrawable()
                    adapter = AspectRatioAdapter(aspectRatios)
                }
                // Picking a row saves and shows the choice before the popup closes.
                listView.setOnItemClickListener { _, _, position, _ ->
                    applyAspectRatio(position)
                    dismiss()
                }
            }
        }.setHeight(144)
            .setTitleBackground(R.color.bg_dialog_title)
            .setMargin(0)
            .setDismissOnTouchOutside(false)
            .setFocusable(true)
            .setWidth(anchor.width)
            .show()
    }

    /**
     * 显示屏幕滤镜选择弹窗
     */
    private fun showScreenFilterPopup(anchor: View) {
        val listView = HeightLimitListView(context, DisplayUtils.dpToPx(120f))
        object : AnchoredListPopup(anchor, listView) {
            override fun onCreateContent(contentView: View) {
                (contentView as ListView).apply {
                    // Only the filter list turns on its scroll bar.
                    isVerticalScrollBarEnabled = true
                    divider = ColorDrawable(ContextCompat.getColor(context, R.color.stroke_2))
                    dividerHeight = 1
                    selector = ColorDrawable()
                    adapter = ScreenFilterAdapter(screenFilterNames)
                }
                listView.setOnItemClickListener { _, _, position, _ ->
                    applyScreenFilter(position)
                    dismiss()
                }
            }
        }.setHeight(144)
            .setTitleBackground(R.color.bg_dialog_title)
            .setMargin(0)
            .setDismissOnTouchOutside(false)
            .setFocusable(true)
            .setWidth(anchor.width)
            .show()
    }

    /**
     * 显示屏幕鼠标选择弹窗
     */
    private fun showScreenMousePopup(anchor: View) {
        val listView = HeightLimitListView(context, DisplayUtils.dpToPx(120f))
        object : AnchoredListPopup(anchor, listView) {
            override fun onCreateContent(contentView: View) {
                (contentView as ListView).apply {
                    divider = ColorDrawable(ContextCompat.getColor(context, R.color.stroke_2))
                    dividerHeight = 1
                    selector = ColorDrawable()
                    adapter = ScreenMouseAdapter(screenMouseValues)
                }
                listView.setOnItemClickListener { _, _, position, _ ->
                    applyScreenMouse(position)
                    dismiss()
                }
            }
        }.setHeight(144)
            .setTitleBackground(R.color.bg_dialog_title)
            .setMargin(0)
            .setDismissOnTouchOutside(false)
            .setFocusable(true)
            .setWidth(anchor.width)
            .show()
    }

    /**
     * 设置宽高比区域
     */
    private fun setupAspectRatio() {
        // getOrNull turns a stored position outside the enum's range into DEFAULT instead of
        // throwing.
        currentAspectRatio = aspectRatios.getOrNull(SettingsStore.instance.aspectRatio)
            ?: ScreenMode.DEFAULT
        binding.tvAspectRatio.text = currentAspectRatio.label
        binding.layoutAspectRatio.setOnClickListener { onAspectRatioClick(it) }
    }

    /**
     * 处理宽高比按钮点击事件
     */
    private fun onAspectRatioClick(view: View) {
        // The popup is anchored to the inner value field, not to the row that was clicked.
        showAspectRatioPopup(binding.layoutCurrentAspectRatio)
    }

    /**
     * 设置视图
     */
    private fun setupViews() {
        // Each setup step loads its stored value before its click handler is attached, so the
        // labels are correct when the dialog first appears.
        setupAspectRatio()
        setupScreenFilter()
        setupScreenMouse()
        
        // 设置“更多设置”按钮点击事件
        binding.layoutMoreSettings.setOnClickListener { onMoreSettingsClick(it) }
    }

    /**
     * 关闭对话框并打开完整设置页
     */
    private fun onMoreSettingsClick(view: View) {
        // Dismissing first sends the current choices to the game before the full settings page
        // opens.
        dismiss()
        gameActivity.goSettings()
    }

    /**
     * 设置屏幕滤镜区域
     */
    private fun setupScreenFilter() {
        currentScreenFilter = SettingsStore.instance.screenFilter
        // The stored filter must be one of the values in screenFilterValues for this lookup to
        // find a name.
        binding.tvScreenFilter.text = screenFilterNames[screenFilterValues.indexOf(currentScreenFilter)]
        binding.layoutScreenFilter.setOnClickListener { onScreenFilterClick(it) }
    }

    /**
     * 处理屏幕滤镜按钮点击事件
     */
    private fun onScreenFilterClick(view: View) {
        showScreenFilterPopup(binding.layoutCurrentScreenFilter)
    }

    /**
     * 设置屏幕鼠标区域
     */
    private fun setupScreenMouse() {
        // A stored position outside the enum's range falls back to double left click, the same
        // value as the field's default.
        currentScreenMouse = screenMouseValues.getOrNull(SettingsStore.instance.screenMouse)
            ?: MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK
        binding.tvScreenMouse.text = currentScreenMouse.label
        binding.layoutScreenMouse.setOnClickListener { onScreenMouseClick(it) }
        // The tip icon opens a message that explains the screen mouse modes.
        binding.ivScreenMouseTip.setOnClickListener { onScreenMouseTipClick(it) }
    }

    /**
     * 处理屏幕鼠标按钮点击事件
     */
    private fun onScreenMouseClick(view: View) {
        showScreenMousePopup(binding.layoutCurrentScreenMouse)
    }

    /**
     * 处理屏幕鼠标提示按钮点击事件
     */
    private fun onScreenMouseTipClick(view: View) {
        DialogHelper.showMessage(context, R.string.screen_mouse_tip)
    }

    /**
     * 关闭对话框，并把当前选择应用到游戏
     */
    override fun dismiss() {
        // All three values are pushed on every close, changed or not, and cancelling with Back or
        // an outside touch also ends here.
        super.dismiss()
        gameActivity.updateAspectRatio(currentAspectRatio)
        gameActivity.updateScreenFilter(currentScreenFilter);
        gameActivity.updateScreenMouse(currentScreenMouse);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Cancelling goes through dismiss, so the current choices are still applied.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        
        setupViews()
    }

    override fun show() {
        super.show()
        // The size is set after super.show so that it applies to the window that is now showing.
        DialogHelper.applyDialogSize(this, 0.5f, 0f, 0.9f, 0f)
    }

    /**
     * 屏幕鼠标 Adapter
     */
    class ScreenMouseAdapter(private val screenMouseModes: Array<MouseClickOption>) : AbstractAdapter() {
        /**
         * Each row's id is 0, and the click handlers use only the position.
         */
        override fun getItem(position: Int): String = screenMouseModes[position].label
        override fun getCount(): Int = screenMouseModes.size
        override fun getItemId(position: Int): Long = 0
    }

    /**
     * 画面滤镜 Adapter
     */
    class ScreenFilterAdapter(private val screenFilterNames: Array<String>) : AbstractAdapter() {
        override fun getItem(position: Int): String = screenFilterNames[position]
        override fun getCount(): Int = screenFilterNames.size
        override fun getItemId(position: Int): Long = 0
    }

    /**
     * 画面宽高比 Adapter
     */
    class AspectRatioAdapter(private val aspectRatios: Array<ScreenMode>) : AbstractAdapter() {
        override fun getItem(position: Int): String = aspectRatios[position].label
        override fun getCount(): Int = aspectRatios.size
        override fun getItemId(position: Int): Long = 0
    }

    /**
     * Adapter 基类
     */
    abstract class AbstractAdapter : BaseAdapter() {
        /**
         * The holder is kept in the row's tag so a reused row skips findViewById.
         */
        class ViewHolder {
            var textView: TextView? = null
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context = parent.context
            val view: View
            val holder: ViewHolder

            if (null == convertView) {
                holder = ViewHolder()
                // All three adapters use the same one-TextView row layout.
                view = LayoutInflater.from(context).inflate(R.layout.item_aspect_ratio, null)
                holder.textView = view.findViewById(R.id.tv)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // The cast holds because every subclass returns a String from getItem.
            holder.textView?.text = getItem(position) as String
            return view
        }
    }
}
