/*
 * Extends the emulator view with touch-driven mouse input, paused and live screenshots, and
 * compressed save-state files. Touch moves and presses become cursor positions between 0 and 1,
 * which are queued to the GL thread. The chosen click mode decides whether a double tap or each
 * touch-down sends a button press and release on a background executor. Pausing captures a small
 * snapshot, which takeScreenshot returns while emulation is not ready instead of copying live
 * pixels. screenMouse is loaded from settings in doOnCreated and read by every touch path.
 */
package com.pelreno.libretrodroid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.PixelCopy
import com.norvinor.SettingsStore
import com.norvinor.library.ui.DisplayUtils
import com.norvinor.library.ui.TaskExecutor
import com.norvinor.settings.MouseClickOption
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Single
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class MyGLRetroView(context: Context, data: GLRetroViewData) :
    GLRetroView(context, data) {

    /**
     * Snapshot from the last successful capture on pause; each new capture recycles and replaces
     * it, and takeScreenshot hands it out while emulation is not ready.
     */
    private var bitmap: Bitmap? = null

    /**
     * DISABLED stops cursor moves and clicks, the DOUBLE modes click on a double tap, and the AUTO
     * modes click on each touch-down.
     */
    var screenMouse = MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK

    private val gestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            // Returns false outside the double modes so the tap is not consumed; the click runs on
            // the executor because mouseButtonClickEvent sleeps 100 ms between press and release.
            override fun onDoubleTap(event: MotionEvent): Boolean {
                if (!needDoubleMouseButtonClickEvent()) {
                    return false
                }
                TaskExecutor.getInstance().execute {
                    mouseButtonClickEvent(
                        when (screenMouse) {
                            MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK -> MOUSE_BUTTON_LEFT
                            MouseClickOption.ENABLE_DOUBLE_RIGHT_CLICK -> MOUSE_BUTTON_RIGHT
                            MouseClickOption.ENABLE_DOUBLE_MIDDLE_CLICK -> MOUSE_BUTTON_MIDDLE
                            else -> -1
                        }
                    )
                }
                return true
            }

            // This result flows out through onTouchEvent, so returning false in DISABLED mode lets
            // the view decline the rest of the touch, and no double tap is then detected.
            override fun onDown(event: MotionEvent): Boolean {
                if (screenMouse == MouseClickOption.DISABLED) {
                    return false
                }
                sendMouseEvent(event, true)
                return true
            }

        })
    }

    /**
     * Longest side, in pixels, of the snapshot cached on pause: 256 dp converted for the screen
     * density.
     */
    private val bitmapMaxResolution by lazy {
        DisplayUtils.dpToPx(256f)
    }

    override fun doOnCreated() {
        isAudioEnabled = SettingsStore.getInstance().isSoundEnabled
        // The stored setting is an index into values(); an out-of-range index falls back to double
        // left click.
        screenMouse = MouseClickOption.values().getOrNull(SettingsStore.getInstance().screenMouse)
            ?: MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK
    }

    override fun doOnPause() {
        // Queues the capture before the base class runs its own pause handling.
        cacheBitmap()
        super.doOnPause()
    }

    @SuppressLint("NewApi")
    private fun cacheBitmap() {
        // PixelCopy needs API 24 (N), so on older versions no snapshot is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }
        queueEvent {
            try {
                // Example: a limit of 512 on a 1024x768 view gives scale 0.5, so the copy is taken
                // at 1024x768 (scale 1.0) and then shrunk to 512x384.
                val scale = bitmapMaxResolution / max(width, height).toFloat()
                val captureScale = 2 * scale
                val nativeSizeBitmap = Bitmap.createBitmap(
                    (width * captureScale).roundToInt(),
                    (height * captureScale).roundToInt(),
                    Bitmap.Config.ARGB_8888
                )
                PixelCopy.request(
                    this,
                    nativeSizeBitmap,
                    {
                        // Only a successful copy replaces the cache; after a failed copy or an
                        // exception, which is only logged, the previous snapshot stays.
                        if (it == PixelCopy.SUCCESS) {
                            // This rescaling limits the artifacts introduced by shaders.
                            bitmap?.recycle()
                            bitmap = Bitmap.createScaledBitmap(
                                nativeSizeBitmap,
                                (width * scale).roundToInt(),
                                (height * scale).roundToInt(),
                                true
                            )
                        }
                    },
                    handler
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Completes empty below API 24, or when paused with no snapshot, and emits the cached snapshot
     * while emulation is not ready. Otherwise it copies the live view at twice the target size and
     * scales the copy down so its longest side is maxResolution.
     */
    fun takeScreenshot(maxResolution: Int = DisplayUtils.dpToPx(256f)): Maybe<Bitmap> {
        return Maybe.create { emitter: MaybeEmitter<Bitmap> ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                emitter.onComplete()
                return@create
            }
            if (aiWuIsPause()) {
                val cachedBitmap = bitmap
                if (cachedBitmap == null) {
                    emitter.onComplete()
                } else {
                    emitter.onSuccess(cachedBitmap)
                }
                return@create
            }
            // The copy starts from the GL thread queue, and its callback runs on handler, ending
            // the Maybe with the bitmap or with an error that carries the PixelCopy result code.
            queueEvent {
                try {
                    val scale = maxResolution / max(width, height).toFloat()
                    val captureScale = 2 * scale
                    val nativeSizeBitmap = Bitmap.createBitmap(
                        (width * captureScale).roundToInt(),
                        (height * captureScale).roundToInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    PixelCopy.request(
                        this,
                        nativeSizeBitmap,
                        {
                            if (it == PixelCopy.SUCCESS) {
                                // This rescaling limits the artifacts introduced by shaders.
                                val screenshot = Bitmap.createScaledBitmap(
                                    nativeSizeBitmap,
                                    (width * scale).roundToInt(),
                                    (height * scale).roundToInt(),
                                    true
                                )
                                emitter.onSuccess(screenshot)
                            } else {
                                emitter.onError(RuntimeException("Cannot take screenshot. Error code: $it"))
                            }
                        },
                        handler
                    )
                } catch (e: Exception) {
                    // Failures before the copy starts, such as creating the bitmap, also end the
                    // Maybe with an error.
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Writes the compressed core state when subscribed and resubscribes up to 3 more times if
     * serializing or writing throws.
     */
    fun saveState(stateFile: File): Completable {
        return Completable.fromAction {

            stateFile.writeBytesCompressed(serializeState())
        }.retry(3L)
    }

    /**
     * Reads and decompresses the file, then emits whatever unserializeState reports; a read
     * failure becomes an error of the Single.
     */
    fun loadState(stateFile: File): Single<Boolean> {
        return Single.fromCallable {
            unserializeState(stateFile.readBytesUncompressed())
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Moves go straight to the core. Only touch-down goes through sendMouseEvent with autoClick
        // true, so auto clicks fire once per touch.
        if (screenMouse != MouseClickOption.DISABLED && event != null && event.actionMasked == MotionEvent.ACTION_MOVE) {
            sendMouseEvent(event, false)
        }
        // Every event, moves included, also goes to the detector; a null event is not consumed.
        return event != null && gestureDetector.onTouchEvent(event)
    }

    private fun sendMouseEvent(event: MotionEvent, autoClick: Boolean) {
        val currentX = event.x
        val currentY = event.y
        // Touches outside the left, top, right and bottom bounds are dropped without moving the
        // cursor.
        if (currentX < left || currentX > right || currentY < top || currentY > bottom) {
            return
        }
        val offsetX = currentX - left
        val offsetY = currentY - top
        // Example: with left 0, a touch at x 300 on a 600 px wide view gives cursorX 0.5; clamp
        // keeps the value between 0 and 1.
        val cursorX = clamp(offsetX / width, 0.0f, 1.0f)
        val cursorY = clamp(offsetY / height, 0.0f, 1.0f)
        queueEvent { LibretroDroid.onAiWuMouseCursorMoved(cursorX, cursorY) }
        // Clicks only on touch-down in an AUTO mode, so moves never click.
        if (autoClick && needAutoMouseButtonClickEvent()) {
            TaskExecutor.getInstance().execute {
                mouseButtonClickEvent(
                    when (screenMouse) {
                        MouseClickOption.ENABLE_AUTO_LEFT_CLICK -> MOUSE_BUTTON_LEFT
                        MouseClickOption.ENABLE_AUTO_RIGHT_CLICK -> MOUSE_BUTTON_RIGHT
                        MouseClickOption.ENABLE_AUTO_MIDDLE_CLICK -> MOUSE_BUTTON_MIDDLE
                        else -> -1
                    }
                )
            }
        }
    }

    /**
     * Holds the button for 100 ms on the calling thread, which is why both callers run it through
     * TaskExecutor.
     */
    private fun mouseButtonClickEvent(button: Int) {
        LibretroDroid.onAiWuMouseButtonPressed(button)
        Thread.sleep(100)
        LibretroDroid.onAiWuMouseButtonReleased(button)
    }

    /**
     * Treats the core as paused whenever emulation is not ready; takeScreenshot uses this to
     * switch to the cached snapshot.
     */
    fun aiWuIsPause(): Boolean {
        return !isEmulationReady()
    }

    private fun needAutoMouseButtonClickEvent(): Boolean {
        return screenMouse == MouseClickOption.ENABLE_AUTO_LEFT_CLICK ||
                screenMouse == MouseClickOption.ENABLE_AUTO_RIGHT_CLICK ||
                screenMouse == MouseClickOption.ENABLE_AUTO_MIDDLE_CLICK
    }

    private fun needDoubleMouseButtonClickEvent(): Boolean {
        return screenMouse == MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK ||
                screenMouse == MouseClickOption.ENABLE_DOUBLE_RIGHT_CLICK ||
                screenMouse == MouseClickOption.ENABLE_DOUBLE_MIDDLE_CLICK
    }

    companion object {
        /**
         * Button codes passed to the LibretroDroid press and release calls.
         */
        private const val MOUSE_BUTTON_LEFT = 0
        private const val MOUSE_BUTTON_RIGHT = 1
        private const val MOUSE_BUTTON_MIDDLE = 2
    }
}
