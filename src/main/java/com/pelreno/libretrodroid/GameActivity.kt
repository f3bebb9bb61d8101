/*
 * Runs a game in a MyGLRetroView and turns every kind of input into key and motion events on it.
 * onCreate builds the view from the stored core options, folders and screen settings, lays an
 * overlay container over it and adds OperateFragment once. It then registers itself with
 * OperateManager and SaveStateManager. On-screen buttons, macros, rockers and gamepads reach the
 * listener methods here and are sent to retroView with a port number. Menu clicks change view
 * settings or take a screenshot, and the save slots call the view's state methods on the io
 * scheduler. Rx work is kept in one CompositeDisposable that is cleared in onDestroy, and the keys
 * the cross pad holds are kept in crossKeys so that only changes are sent.
 */
package com.pelreno.libretrodroid

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.norvinor.InputController
import com.norvinor.MyApp
import com.norvinor.SettingsActivity
import com.norvinor.SettingsStore
import com.norvinor.DosPaths
import com.norvinor.SaveStateManager
import com.norvinor.dialog.FastSettingDialog
import com.norvinor.dosbox.R
import com.norvinor.library.HandleManager
import com.norvinor.library.OperateFragment
import com.norvinor.library.OperateManager
import com.norvinor.library.OperateManager2
import com.norvinor.library.archive.ArchiveManager
import com.norvinor.library.bean.Action
import com.norvinor.library.bean.ClickOperateButtonBean
import com.norvinor.library.bean.Direction
import com.norvinor.library.bean.Menu
import com.norvinor.library.bean.OneKeyOperate
import com.norvinor.library.bean.OneKeyOperateButtonBean
import com.norvinor.library.bean.RockerOperateButtonBean
import com.norvinor.library.listener.MenuListener
import com.norvinor.library.listener.OperateTouchListener
import com.norvinor.library.ui.LogUtils
import com.norvinor.library.ui.TaskExecutor
import com.norvinor.library.ui.ToastUtils
import com.norvinor.library.ui.view.RockerButtonView
import com.norvinor.settings.MouseClickOption
import com.norvinor.settings.ScreenMode
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * The game screen: runs the game in the libretro view with the control overlay (OperateFragment) on top, and is the
 * host that the overlay, the menus, the gamepad maps and the save slots hand their work to.
 */
class GameActivity : AppCompatActivity(), MenuListener,
    RockerButtonView.OnDirectionChangeListener, RockerButtonView.OnAxisChangeListener,
    ArchiveManager.ArchiveListener {

    /**
     * Read from the intent extra in onCreate and passed to the core as gameFilePath as it is, so
     * it is null when the activity is started without the extra.
     */
    var romPath: String? = null
        private set

    /**
     * Assigned in onCreate before anything else uses it; any listener or menu call that reaches
     * this activity before onCreate would throw UninitializedPropertyAccessException.
     */
    lateinit var retroView: MyGLRetroView
        private set

    /**
     * Holds the screenshot, save and load subscriptions; clear() in onDestroy disposes them so
     * their callbacks stop once the screen is gone.
     */
    private val disposables = CompositeDisposable()

    /** D-pad keys held by the cross pad. */
    private val crossKeys = HashSet<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        romPath = intent.getStringExtra(EXTRA_ROM_PATH)
        MyApp.setActivity(this)
        val settings = SettingsStore.getInstance()
        val data = GLRetroViewData(this).apply {
            coreFilePath = CORE_FILE
            gameFilePath = romPath
            systemDirectory = DosPaths.INSTANCE.getSystemDir(true)
            savesDirectory = DosPaths.INSTANCE.getSaveDir(true)
            // The core starts with the options saved in core_options, converted by
            // storedVariables.
            variables = storedVariables()
            shader = settings.screenFilter
        }
        retroView = MyGLRetroView(this, data)
        // Back from another screen, the core stays paused while the pause panel or the editor is open.
        lifecycle.addObserver(LifecycleEventObserver { owner, event ->
            if (event != Lifecycle.Event.ON_RESUME || !OperateManager2.isPausedState(OperateManager2.getInstance().mode)) {
                retroView.onStateChanged(owner, event)
            }
        })
        // aspectRatio is an index into ScreenMode.values(); an index that is negative or past the
        // end gives null and falls back to DEFAULT instead of throwing.
        updateAspectRatio(ScreenMode.values().getOrNull(settings.aspectRatio) ?: ScreenMode.DEFAULT)

        // The view and the overlay share the root's origin: the overlay hands its touches on unchanged. The picture
        // stands at the top, which the portrait layout keeps free of controls.
        val root = FrameLayout(this)
        // The order of addView sets the stacking: retroView, added first, is drawn below, and
        // operate_container, added second, lies on top and gets touches first.
        root.addView(retroView, FrameLayout.LayoutParams(MATCH, MATCH, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        root.addView(FrameLayout(this).apply { id = R.id.operate_container }, FrameLayout.LayoutParams(MATCH, MATCH))
        setContentView(root)

        // The bottom menu's sound and vibration items show these states.
        OperateManager.setSoundEnabled(settings.isSoundEnabled)
        // The vibration state comes from the view data's rumble flag, not from SettingsStore like
        // the sound state above.
        OperateManager.setShakeEnabled(data.rumbleEventsEnabled)
        // touchListener handles on-screen buttons; rockers report 8 directions when their state
        // changes, and this activity serves as the remaining listeners.
        OperateManager.bindViews(this, touchListener, RockerButtonView.DirectionMode.DIRECTION_8,
            RockerButtonView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE, this, this)
        // A new game opens in play, whatever mode the last game screen was left in.
        OperateManager2.getInstance().mode = 3
        // Routes saveArchive and loadArchive from the slot screens to this activity.
        SaveStateManager.getInstance().setListener(this)
        // After recreation the fragment manager restores the existing OperateFragment; adding
        // another would stack a second overlay.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.operate_container, OperateFragment()).commit()
        }
    }

    override fun onDestroy() {
        // Disposes pending Rx work before the activity is cleared from MyApp and destroyed.
        disposables.clear()
        MyApp.clearActivity()
        super.onDestroy()
    }

    /** The variables kept in "core_options", turned back into the strings the core takes. */
    private fun storedVariables(): Array<Variable> {
        // Each preference becomes a Variable. An Int is divided by 100, so 75 becomes "0.75"; any
        // other type uses toString, so true becomes "true". Empty preferences give an empty array.
        return getSharedPreferences(CORE_OPTIONS, Context.MODE_PRIVATE).all.map { (key, value) ->
            Variable(key, when (value) {
                // SettingsActivity keeps a seek bar's value as a percent.
                is Int -> (value / 100f).toString()
                else -> value.toString()
            })
        }.toTypedArray()
    }

    fun goSettings() {
        // The view's current variables go to SettingsActivity as CoreOption objects in the
        // "options" extra.
        val options = retroView.getVariables().map { CoreOption.fromLibretroDroidVariable(it) }.toTypedArray()
        startActivityForResult(Intent(this, SettingsActivity::class.java).putExtra("options", options), REQUEST_SETTINGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the preferences are read again and pushed to the core on
        // every return from settings, including a cancel.
        if (requestCode == REQUEST_SETTINGS) {
            retroView.updateVariables(*storedVariables())
        }
    }

    fun updateAspectRatio(mode: ScreenMode) {
        // Only FULLSCREEN stretches the picture to fill the view; every other mode fits it.
        retroView.resizeMode = if (mode == ScreenMode.FULLSCREEN) GLRetroView.RESIZE_MODE_FILL else GLRetroView.RESIZE_MODE_FIT
    }

    fun updateScreenFilter(shader: Int) {
        retroView.shader = shader
    }

    fun updateScreenMouse(option: MouseClickOption) {
        retroView.screenMouse = option
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so back never finishes the activity here: when
        // OperateManager does not take the key, the mode is set to 0 instead.
        if (!OperateManager.onBackKeyPressed()) {
            OperateManager2.getInstance().setMode(0)
        }
    }

    // ---- MenuListener

    override fun onMenuClick(view: View?, clickMenu: Menu, args: Any?) {
        when (clickMenu) {
            // args must be an Int for this item, or the cast throws ClassCastException.
            Menu.FAST_SPEED -> retroView.frameSpeed = args as Int
            Menu.FAST_SNAP -> takeScreenshot()
            Menu.FAST_SETTING, Menu.BOTTOM_SETTING -> FastSettingDialog(this).show()
            Menu.BOTTOM_RELOAD -> retroView.reset()
            Menu.BOTTOM_EXIT -> finish()
            Menu.BOTTOM_SOUND -> {
                // The sound state is set on the view and also stored, so the next game starts with
                // it; the vibration state below is set on the view only.
                retroView.isAudioEnabled = args as Boolean
                SettingsStore.getInstance().isSoundEnabled = args
            }
            Menu.BOTTOM_SHAKE -> retroView.rumbleEventsEnabled = args as Boolean
            else -> LogUtils.log("菜单：$clickMenu")
        }
    }

    override fun resume() {
        // Called through MenuListener; it drives the view directly and bypasses the lifecycle
        // observer's paused-mode check.
        retroView.onResume()
    }

    override fun pause() {
        retroView.onPause()
    }

    override fun setActOrientation(orientation: Int) {
        requestedOrientation = orientation
    }

    private fun takeScreenshot() {
        // The screenshot is taken and the PNG written on an io thread; only the toast goes to the
        // UI thread, and errors are logged only. The millisecond time in the name keeps successive
        // shots from overwriting each other.
        disposables.add(retroView.takeScreenshot().subscribeOn(Schedulers.io()).subscribe({ bitmap ->
            val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val file = File(dir, "screenshot_${System.currentTimeMillis()}.png")
            writePng(bitmap, file.path)
            runOnUiThread { ToastUtils.showToast(getString(R.string.screenshot_saved, file.path)) }
        }, { LogUtils.log("截图失败：$it") }))
    }

    private fun writePng(bitmap: Bitmap, path: String) {
        // PNG is lossless, so the quality of 100 is ignored; use closes the stream even when
        // compress throws.
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // ---- OperateTouchListener (Activity's own onTouchEvent has another return type): on-screen buttons are keys on
    // the port given by index, bare touches go to the view's mouse

    private val touchListener = object : OperateTouchListener {

        /** Keys (and ports) that the last burst click pressed. */
        private val burstKeys = HashSet<Pair<Int, Int>>()

        // A normal click sends a press. A burst click toggles by key and port: the first call adds
        // the pair and presses, the next finds it, removes it and releases, and the third presses
        // again. Keying by port keeps the same key on two ports apart.
        override fun onButtonClick(buttonView: View?, index: Int, isGlide: Boolean, vararg operateButtons: ClickOperateButtonBean) {
            for (bean in operateButtons) {
                val keyCode = InputController.getKeyCode(bean.id)
                // A burst click presses the key; its release comes with the next repeat.
                if (isGlide && !burstKeys.add(keyCode to index)) {
                    burstKeys.remove(keyCode to index)
                    retroView.sendKeyEvent(KeyEvent.ACTION_UP, keyCode, index)
                } else {
                    retroView.sendKeyEvent(KeyEvent.ACTION_DOWN, keyCode, index)
                }
            }
        }

        override fun onButtonRelease(buttonView: View?, index: Int, isLongClick: Boolean, vararg operateButtons: ClickOperateButtonBean) {
            for (bean in operateButtons) {
                val keyCode = InputController.getKeyCode(bean.id)
                // Forgetting the pair here makes the next burst start with a press, not a release.
                burstKeys.remove(keyCode to index)
                retroView.sendKeyEvent(KeyEvent.ACTION_UP, keyCode, index)
            }
        }

        /**
         * Plays a one-key macro: each group of keys is sent, then the bean's interval passes. Without SEND steps each step
         * is a group that taps its key; with them, the press and release steps up to each SEND make one group.
         */
        override fun onOneKeyClick(buttonView: View?, index: Int, operateButton: OneKeyOperateButtonBean, oneKeyOperateList: List<OneKeyOperate>) {
            // Any SEND step switches the whole list to grouped mode.
            val advanced = oneKeyOperateList.any { it.action == Action.SEND }
            // Example: without SEND, [A, B] gives groups [[A], [B]]. With SEND, [A down, B down,
            // SEND, A up] gives [[A down, B down], [A up]]. SEND steps are never put into a group,
            // and steps after the last SEND form the trailing group added below.
            val groups = ArrayList<List<OneKeyOperate>>()
            var group = ArrayList<OneKeyOperate>()
            for (operate in oneKeyOperateList) {
                if (advanced && operate.action != Action.SEND) {
                    group.add(operate)
                    continue
                }
                if (!advanced) group.add(operate)
                groups.add(group)
                group = ArrayList()
            }
            // Without SEND every step closes its group at once, so the group left over is empty
            // and nothing is added.
            if (group.isNotEmpty()) groups.add(group)
            val interval = OperateManager.getLongPressDelay(operateButton.interval)
            val hold = OperateManager.getRepeatInterval(operateButton.interval)
            // The sleeps run on a TaskExecutor thread so the UI thread is not blocked; a second
            // click while a macro runs starts another run alongside it.
            TaskExecutor.getInstance().execute {
                for (keys in groups) {
                    for (operate in keys) {
                        // Any action other than UP is sent as a press. Without SEND each group is
                        // pressed, held for hold, released, then followed by interval; in grouped
                        // mode only interval separates groups.
                        val action = if (operate.action == Action.UP) KeyEvent.ACTION_UP else KeyEvent.ACTION_DOWN
                        macroKeys(operate.keyId).forEach { retroView.sendKeyEvent(action, it, index) }
                    }
                    if (!advanced) {
                        Thread.sleep(hold)
                        keys.forEach { operate -> macroKeys(operate.keyId).forEach { retroView.sendKeyEvent(KeyEvent.ACTION_UP, it, index) } }
                    }
                    Thread.sleep(interval)
                }
            }
        }

        override fun onTouchEvent(event: MotionEvent) {
            // The event goes to the view unchanged, which works because view and overlay share the
            // root's origin.
            retroView.onTouchEvent(event)
        }
    }

    // ---- Rockers: the cross pad gives D-pad keys, the two sticks their analogue axes

    override fun onStart(bean: RockerOperateButtonBean) {
    }

    override fun direction(direction: Direction, bean: RockerOperateButtonBean) {
        // The two sticks send only axes, so their direction callbacks are ignored; only the cross
        // pad becomes D-pad keys.
        if (analogSource(bean) >= 0) return
        setCrossKeys(directionKeys(direction))
    }

    override fun onFinish(direction: Direction, bean: RockerOperateButtonBean) {
        // Releasing the cross pad releases every key it still holds.
        if (analogSource(bean) < 0) setCrossKeys(emptySet())
    }

    /**
     * A diagonal gives two keys, such as UP_LEFT giving up and left; the center gives none, which
     * releases everything in setCrossKeys.
     */
    private fun directionKeys(direction: Direction): Set<Int> = when (direction) {
        Direction.DIRECTION_UP -> setOf(KeyEvent.KEYCODE_DPAD_UP)
        Direction.DIRECTION_UP_LEFT -> setOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT)
        Direction.DIRECTION_LEFT -> setOf(KeyEvent.KEYCODE_DPAD_LEFT)
        Direction.DIRECTION_DOWN_LEFT -> setOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)
        Direction.DIRECTION_DOWN -> setOf(KeyEvent.KEYCODE_DPAD_DOWN)
        Direction.DIRECTION_DOWN_RIGHT -> setOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
        Direction.DIRECTION_RIGHT -> setOf(KeyEvent.KEYCODE_DPAD_RIGHT)
        Direction.DIRECTION_UP_RIGHT -> setOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT)
        Direction.DIRECTION_CENTER -> emptySet()
    }

    /** A macro step's key: a direction gives its D-pad keys, a button id its key. */
    private fun macroKeys(keyId: String): Collection<Int> =
        Direction.values().find { it.name == keyId }?.let { directionKeys(it) } ?: listOf(InputController.getKeyCode(keyId))

    /**
     * Only the difference is sent, always on port 0. Moving from UP_LEFT to UP releases left and
     * leaves up held, so the core sees no new press of up.
     */
    private fun setCrossKeys(keys: Set<Int>) {
        (crossKeys - keys).forEach { retroView.sendKeyEvent(KeyEvent.ACTION_UP, it, 0) }
        (keys - crossKeys).forEach { retroView.sendKeyEvent(KeyEvent.ACTION_DOWN, it, 0) }
        crossKeys.clear()
        crossKeys.addAll(keys)
    }

    override fun axises(x: Float, y: Float, bean: RockerOperateButtonBean) {
        val source = analogSource(bean)
        // Stick positions go to port 0 on the stick's own analogue source.
        if (source >= 0) retroView.sendMotionEvent(source, x, y, 0)
    }

    override fun onFinish(bean: RockerOperateButtonBean) {
        val source = analogSource(bean)
        // On release the stick is sent back to 0,0 so the core does not keep the last deflection.
        if (source >= 0) retroView.sendMotionEvent(source, 0f, 0f, 0)
    }

    /**
     * -1 marks the cross pad; any other id is treated as the cross pad too.
     */
    private fun analogSource(bean: RockerOperateButtonBean): Int = when (bean.id) {
        "ROCKER_LEFT" -> GLRetroView.MOTION_SOURCE_ANALOG_LEFT
        "ROCKER_RIGHT" -> GLRetroView.MOTION_SOURCE_ANALOG_RIGHT
        else -> -1
    }

    // ---- Gamepads: keys and axes go through the map in use to the mapped player's port

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            // A null device gives an empty descriptor. A non-null result holds the port at index 0
            // and key codes after it; null means the key is unmapped and falls through to the
            // system.
            val result = OperateManager.mapGamepadKey(event.device?.descriptor ?: "", event.keyCode, action)
            if (result != null) {
                // The codes of the on-screen function buttons were pressed by the map itself.
                for (i in 1 until result.size) {
                    if (!OperateManager.isFunctionKey(result[i])) retroView.sendKeyEvent(action, result[i], result[0])
                }
                // The event is consumed even when every mapped code was a function key and nothing
                // reached the core.
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        // Only joystick moves are mapped; each listed axis is normalized and looked up on its own.
        if (event.isFromSource(android.view.InputDevice.SOURCE_JOYSTICK) && event.action == MotionEvent.ACTION_MOVE) {
            var handled = false
            for (axis in GAMEPAD_AXES) {
                val value = HandleManager.normalizeAxis(event.device, axis, event.getAxisValue(axis))
                val result = OperateManager.mapGamepadAxis(event.device?.descriptor ?: "", axis, value, AXIS_THRESHOLD)
                    ?: continue
                // Past the threshold one direction is pressed; below it both are released.
                val keyAction = if (Math.abs(value) >= AXIS_THRESHOLD && result.size == 2) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP
                for (i in 1 until result.size) {
                    if (!OperateManager.isFunctionKey(result[i])) retroView.sendKeyEvent(keyAction, result[i], result[0])
                }
                handled = true
            }
            // When no axis was mapped, the event goes on to the system.
            if (handled) return true
        }
        return super.dispatchGenericMotionEvent(event)
    }

    // ---- ArchiveListener: the save slots' engine

    override fun saveArchive(index: Int, path: String, pngPath: String?) {
        // The state is saved first, then a screenshot is taken even when pngPath is null; the PNG
        // is written only when a path is given. The slot list is refreshed only on success, and an
        // error is only logged.
        disposables.add(retroView.saveState(File(path))
            .andThen(retroView.takeScreenshot().doOnSuccess { if (pngPath != null) writePng(it, pngPath) }.ignoreElement())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Refreshes an open slot list.
                runOnUiThread { OperateManager.getArchivesChangedListener()?.onAction() }
            }, { LogUtils.log("存档失败：$it") }))
    }

    override fun loadArchive(index: Int, path: String) {
        // loadState reports false for a state the core refuses; that case is logged like an error.
        disposables.add(retroView.loadState(File(path)).subscribeOn(Schedulers.io())
            .subscribe({ ok -> if (!ok) LogUtils.log("读档失败：$path") }, { LogUtils.log("读档失败：$it") }))
    }

    companion object {
        /**
         * Shared by launchGame and onCreate, so the key the game path is written under and read
         * under stays the same.
         */
        private const val EXTRA_ROM_PATH = "rom_path"
        /**
         * The preference file that storedVariables reads.
         */
        private const val CORE_OPTIONS = "core_options"
        private const val CORE_FILE = "dosbox_pure_libretro_android.so"
        private const val REQUEST_SETTINGS = 1
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        /**
         * Compared with normalized axis values, so an axis must be at least halfway out to press.
         */
        private const val AXIS_THRESHOLD = 0.5f
        /**
         * All six axes are checked on every joystick move event.
         */
        private val GAMEPAD_AXES = intArrayOf(MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
            MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y)

        fun launchGame(context: Context, romPath: String?) {
            // romPath may be null; the activity then starts the core with a null game path.
            context.startActivity(Intent(context, GameActivity::class.java).putExtra(EXTRA_ROM_PATH, romPath))
        }
    }
}
