/*
 * Holds one core variable as a serializable key and value pair.
 */
package com.pelreno.libretrodroid

import java.io.Serializable

data class CoreVariable (
        val key: String,
        val value: String
) : Serializable
