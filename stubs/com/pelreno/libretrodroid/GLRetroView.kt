package com.pelreno.libretrodroid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.opengl.GLSurfaceView
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/*
 * Stand-in for the libretro core/renderer library's GLRetroView (LibretroDroid), which is not served here; the native
 * DOSBox core can't run. It starts no GL renderer: queued events run on a single thread of its own, which also counts
 * frames while running (about 60 a second times frameSpeed). It draws a plain fill with the game's name. It keeps the
 * state that the app's calls change (game, created/running, frames, keys and axes per port, mouse through
 * LibretroDroid, core variables, speed, shader, audio) and saves/restores it as bytes with a header of its own.
 */
open class GLRetroView(context: Context, private val data: GLRetroViewData) : GLSurfaceView(context),
    LifecycleEventObserver {

    private val thread = Executors.newSingleThreadScheduledExecutor { Thread(it, "GLRetroView").apply { isDaemon = true } }
    private val values = LinkedHashMap<String, String>()
    private val keys = HashMap<Int, MutableSet<Int>>()
    private val axes = HashMap<Int, FloatArray>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.LTGRAY
        textAlign = Paint.Align.CENTER
        textSize = 16 * context.resources.displayMetrics.density
    }

    var isAudioEnabled: Boolean = true
    @Volatile var frameSpeed: Int = 1
    var shader: Int = data.shader
    var rumbleEventsEnabled: Boolean = data.rumbleEventsEnabled
    var resizeMode: Int = RESIZE_MODE_FIT
        set(value) {
            field = value
            requestLayout()
        }

    val gameFilePath: String? get() = data.gameFilePath
    @Volatile var isCreated: Boolean = false
        private set
    @Volatile var isRunning: Boolean = false
        private set
    @Volatile var frames: Long = 0
        private set
    @Volatile var resetCount: Int = 0
        private set
    @Volatile var error: String? = null
        private set

    init {
        setWillNotDraw(false)
        for ((key, description) in CORE_VARIABLES) values[key] = description.substringAfter(';').split('|')[0]
        updateVariables(*data.variables)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> create()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> {}
        }
    }

    /** "Loads the core and the game": the game must be a folder, a .zip, a .dosz or an .exe that exists. */
    private fun create() {
        val game = data.gameFilePath?.let { File(it) }
        if (game == null || !game.exists() ||
            !(game.isDirectory || game.extension.lowercase() in listOf("zip", "dosz", "exe"))) {
            error = "Cannot load game: ${data.gameFilePath}"
            return
        }
        LibretroDroid.loadCore(this)
        thread.scheduleAtFixedRate({ if (isRunning) frames += frameSpeed }, 0, 1000 / 60L, TimeUnit.MILLISECONDS)
        isCreated = true
        doOnCreated()
    }

    private fun release() {
        isRunning = false
        isCreated = false
        LibretroDroid.unloadCore(this)
        thread.shutdownNow()
    }

    open fun doOnCreated() {}

    open fun doOnPause() {}

    override fun onResume() {
        isRunning = true
    }

    override fun onPause() {
        doOnPause()
        isRunning = false
    }

    override fun queueEvent(r: Runnable) {
        try {
            thread.execute(r)
        } catch (e: RejectedExecutionException) {
            // released
        }
    }

    fun isEmulationReady(): Boolean = isCreated && isRunning

    protected fun clamp(x: Float, min: Float, max: Float): Float = x.coerceIn(min, max)

    @Synchronized
    fun sendKeyEvent(action: Int, keyCode: Int, port: Int = 0) {
        val held = keys.getOrPut(port) { HashSet() }
        if (action == KeyEvent.ACTION_DOWN) held.add(keyCode) else if (action == KeyEvent.ACTION_UP) held.remove(keyCode)
    }

    @Synchronized
    fun getKeysHeld(port: Int): Set<Int> = keys[port]?.toSet() ?: emptySet()

    @Synchronized
    fun sendMotionEvent(source: Int, xAxis: Float, yAxis: Float, port: Int = 0) {
        axes[port * 3 + source] = floatArrayOf(xAxis, yAxis)
    }

    /** The x and y axis last sent for the port and source (0, 0 if none). */
    @Synchronized
    fun getAxes(port: Int, source: Int): FloatArray = axes[port * 3 + source]?.copyOf() ?: floatArrayOf(0f, 0f)

    /** The mouse cursor (x, y in 0..1) of the loaded core. */
    fun getMouseCursor(): FloatArray = LibretroDroid.cursor()

    fun isMouseButtonHeld(button: Int): Boolean = LibretroDroid.isHeld(button)

    fun getMouseClicks(button: Int): Int = LibretroDroid.clicks(button)

    @Synchronized
    fun getVariables(): Array<Variable> =
        CORE_VARIABLES.map { (key, description) -> Variable(key, values[key], description) }.toTypedArray()

    /** A key the core doesn't declare or a value not among its values is ignored. */
    @Synchronized
    fun updateVariables(vararg variables: Variable) {
        for (variable in variables) {
            val description = CORE_VARIABLES[variable.key] ?: continue
            if (variable.value in description.substringAfter(';').split('|')) values[variable.key!!] = variable.value!!
        }
    }

    @Synchronized
    fun reset() {
        frames = 0
        keys.clear()
        resetCount++
    }

    @Synchronized
    fun serializeState(): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeInt(STATE_MAGIC)
            out.writeUTF(data.gameFilePath ?: "")
            out.writeLong(frames)
            out.writeInt(values.size)
            for ((key, value) in values) {
                out.writeUTF(key)
                out.writeUTF(value)
            }
        }
        return bytes.toByteArray()
    }

    /** Restores frames and variables; false for bytes that serializeState didn't write. */
    @Synchronized
    fun unserializeState(data: ByteArray): Boolean {
        try {
            DataInputStream(ByteArrayInputStream(data)).use { input ->
                if (input.readInt() != STATE_MAGIC) return false
                input.readUTF()
                val savedFrames = input.readLong()
                val saved = (0 until input.readInt()).map { Variable(input.readUTF(), input.readUTF()) }
                frames = savedFrames
                updateVariables(*saved.toTypedArray())
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (resizeMode != RESIZE_MODE_FIT || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Largest 4:3 box inside; the parent centres it.
        val fitWidth = minOf(width, height * 4 / 3)
        setMeasuredDimension(fitWidth, fitWidth * 3 / 4)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(16, 16, 48))
        val name = data.gameFilePath?.let { File(it).name } ?: ""
        canvas.drawText(name, width / 2f, height / 2f, paint)
    }

    companion object {
        const val MOTION_SOURCE_DPAD = 0
        const val MOTION_SOURCE_ANALOG_LEFT = 1
        const val MOTION_SOURCE_ANALOG_RIGHT = 2
        const val RESIZE_MODE_FIT = 0
        const val RESIZE_MODE_FILL = 1

        private const val STATE_MAGIC = 0x53425354 // "SBST"

        /** The stand-in core's options: key to "name;value1|value2|...", default first. */
        private val CORE_VARIABLES = linkedMapOf(
            "dosbox_pure_cycles" to "模拟CPU速度;auto|max|3000|8000|20000",
            "dosbox_pure_mouse_input" to "鼠标输入;true|false",
            // the core-options slider's values, 20-300 percent in steps of 1, as GameActivity writes them
            "dosbox_pure_mouse_speed_factor" to "鼠标速度;1.0|" + (20..300).filter { it != 100 }.joinToString("|") { (it / 100f).toString() }
        )
    }
}
