package com.pelreno.libretrodroid

import android.content.Context

/*
 * Stand-in for the libretro core/renderer library (LibretroDroid), which is not served here.
 * What a GLRetroView is started with: core, game, directories, core options in force, shader, rumble.
 */
class GLRetroViewData(context: Context) {
    var coreFilePath: String? = null
    var gameFilePath: String? = null
    var systemDirectory: String? = context.filesDir.absolutePath
    var savesDirectory: String? = context.filesDir.absolutePath
    var variables: Array<Variable> = arrayOf()
    var shader: Int = 0
    var rumbleEventsEnabled: Boolean = true
}
