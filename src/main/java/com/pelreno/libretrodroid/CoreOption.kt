/*
 * Builds a serializable core option from a variable whose description holds a display name, a
 * semicolon, then pipe-separated values.
 */
package com.pelreno.libretrodroid

import java.io.Serializable

data class CoreOption(
        val variable: CoreVariable,
        val name: String,
        val optionValues: List<String>
) : Serializable {

    companion object {

        fun fromLibretroDroidVariable(variable: com.pelreno.libretrodroid.Variable): CoreOption {
            val parts = variable.description?.split(";")
            val name = parts!![0]
            // Example: "Speed; fast|slow" gives name "Speed" and values ["fast", "slow"], because
            // trim drops the space after the semicolon.
            val values = parts[1].trim().split('|')
            return CoreOption(CoreVariable(variable.key!!, variable.value!!), name = name, optionValues = values)
        }
    }
}
