package com.pelreno.libretrodroid

/*
 * Stand-in for the libretro core/renderer library (LibretroDroid), which is not served here.
 * A core option: its key, the value in force, and "name;value1|value2|..." as description.
 */
data class Variable(val key: String? = null, val value: String? = null, val description: String? = null)
