/*
 * Shows a settings screen for emulator core options and returns RESULT_OK to the caller however it
 * closes. onCreate sets up the toolbar, puts SettingsFragment into the R.id.settings container,
 * and registers a touch-mode listener that resizes the settings list. The fragment saves its
 * preferences in the private "core_options" file. It then replaces each preference whose key
 * matches a CoreOption passed in the intent extra "options" with the value the core reports, and
 * logs a warning when the saved value is different.
 */
package com.norvinor

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import com.norvinor.dosbox.R
import com.norvinor.dosbox.databinding.ActivitySettingsBinding
import com.norvinor.library.ui.LogUtils
import com.norvinor.prefs.SharedPreferencesStore
import com.pelreno.libretrodroid.CoreOption
import kotlin.jvm.internal.Ref

class SettingsActivity : AppCompatActivity() {

    companion object {

    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so the height code
     * below always sees the same views.
     */
    private val binding: ActivitySettingsBinding by lazy {
        ActivitySettingsBinding.inflate(layoutInflater)
    }

    /**
     * One fragment instance is created with the activity and placed into R.id.settings by the
     * transaction in onCreate.
     */
    private val settingsFragment = SettingsFragment()

    /**
     * The result is set to RESULT_OK on every exit path, including the toolbar arrow, Back and the
     * gamepad B button.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    /**
     * 非触摸模式下展开标题栏，并让设置列表高度填满标题栏以外的区域；触摸模式下恢复为 MATCH_PARENT。
     * 首次调用时等待布局完成后再执行。
     */
    private fun updateSettingsHeight(
        layoutDone: Ref.BooleanRef,
        isInTouchMode: Boolean
    ) {
        // In non-touch mode the app bar is expanded first so the toolbar is fully shown, and the
        // list then gets the rest of the coordinator, e.g. 1080 - 168 = 912 px.
        val layoutAction = {
            val lp = binding.settingsContainer.layoutParams
            lp.height = if (!isInTouchMode) {
                binding.layoutToolbar.appBarLayout.setExpanded(true)
                binding.coordinatorLayout.height - binding.layoutToolbar.toolbar.height
            } else ViewGroup.LayoutParams.MATCH_PARENT
            binding.settingsContainer.layoutParams = lp
            binding.settingsContainer.requestLayout()
        }

        // Before the first layout pass the view heights are still zero, so the resize waits for a
        // global layout; after that it runs at once.
        if (!layoutDone.element) {
            binding.coordinatorLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener is removed before the resize, so the requestLayout it triggers
                    // cannot run it a second time.
                    binding.coordinatorLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutAction.invoke()
                    layoutDone.element = true
                }
            })
        } else {
            layoutAction.invoke()
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.layoutToolbar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A mutable box, so that every touch-mode callback reads and updates the same flag.
        val layoutDone = Ref.BooleanRef()
        // The height is changed only when the touch mode flips, not at startup.
        binding.coordinatorLayout.viewTreeObserver.addOnTouchModeChangeListener { isInTouchMode ->
            updateSettingsHeight(layoutDone, isInTouchMode)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, settingsFragment)
            .commit()
    }

    // The toolbar's arrow goes back as Back does.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Releasing the gamepad B button acts as Back, and returning true keeps the key from being
        // handled again.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            onBackPressed()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * 转换成百分比的整型数
         */
        private fun String.toPercent(): Int {
            // The string must parse as a float or this throws. The result is rounded, so each value
            // the slider wrote comes back: "0.53" gives 53 and "0.125" gives 13.
            return Math.round(this.toFloat() * 100)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The data store is set before the XML is inflated, so the preferences read and write
            // this file and not the default preferences.
            val sharedPreferences = requireContext().getSharedPreferences(
                "core_options",
                Context.MODE_PRIVATE
            )
            preferenceManager.preferenceDataStore = SharedPreferencesStore(sharedPreferences)
            setPreferencesFromResource(R.xml.preferences, rootKey)
            // 加载核心选项并解析并设置到设置项上
            val options = activity?.intent?.extras?.getSerializable("options") as? Array<CoreOption>
            // If the extra is missing or is not a CoreOption array, the cast gives null and no
            // preference is overridden.
            options?.forEach { option ->
                val preference = preferenceScreen.findPreference<Preference>(option.variable.key)
                // Options with no preference of the same key are skipped, and preference types
                // other than the three below are left unchanged.
                preference?.run {
                    when (this) {
                        is CheckBoxPreference -> {
                            // When nothing is saved yet, the default is whether the first option
                            // value is "true".
                            val storedValue = sharedPreferences.getBoolean(
                                this.key,
                                option.optionValues[0] == "true"
                            )
                            // The core's value always wins, and setting isChecked saves it through
                            // the data store.
                            isChecked = option.variable.value == "true"
                            if (storedValue != isChecked) {
                                LogUtils.warn("$title,sp的值和核心返回的不一致,已修改为核心的配置")
                            }
                            LogUtils.debug("${title}:${isChecked}")
                        }

                        is ListPreference -> {
                            val storedValue = sharedPreferences.getString(key, option.optionValues[0])
                            // The index is the position of the core's value in optionValues, so
                            // the XML entry values must be in the same order as the core's option
                            // values.
                            setValueIndex(option.optionValues.indexOf(option.variable.value))
                            if (storedValue != this.value) {
                                LogUtils.warn("$title,sp的值和核心返回的不一致,已修改为核心的配置")
                            }
                            LogUtils.debug("${title}:${this.value}")
                        }

                        is SeekBarPreference -> {
                            // Slider values are saved as whole percentages, so a core string such
                            // as "0.50" is compared as 50.
                            val storedValue =
                                sharedPreferences.getInt(key, option.optionValues[0].toPercent())
                            setValue(option.variable.value.toPercent())
                            if (storedValue != this.value) {
                                LogUtils.warn("$title,sp的值和核心返回的不一致,已修改为核心的配置")
                            }
                            LogUtils.debug("${title}:${this.value}")
                        }
                    }
                }
            }
        }

    }
}
