package com.ixlerio.hdylight.util

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * The lamp's current colours, as the eave-lamp header draws them.
 */
class ColorUtil {
    private val effectColors = mutableStateOf(listOf(Color.White, Color.White))

    fun getEffectColors(): List<Color> = effectColors.value

    fun setEffectColor(color: Color) {
        effectColors.value = listOf(color, color)
    }

    companion object {
        @JvmField
        val instance = ColorUtil()
    }
}
