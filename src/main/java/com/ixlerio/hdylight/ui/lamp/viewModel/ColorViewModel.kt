package com.ixlerio.hdylight.ui.lamp.viewModel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.ColorUtil

/**
 * The lamp's colour, its gradient switch and the brightness of its three segments.
 */
open class ColorViewModel {
    val isGradient = mutableStateOf(0)
    val segmentedBrightness = mutableStateListOf(100f, 100f, 100f)
    val selectSegment = mutableStateOf(0)

    fun updateColor(red: Int, green: Int, blue: Int) {
        ColorUtil.instance.setEffectColor(Color(red, green, blue))
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_COLOR, red, green, blue)
    }

    fun updateGradient() {
        isGradient.value = if (isGradient.value == 0) 1 else 0
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_GRADIENT, isGradient.value)
    }

    fun updateSelectSegment(index: Int) {
        selectSegment.value = index
    }

    /** Sets the selected segment's brightness; the lamp is told when the drag ends. */
    fun updateBrightness(type: String, value: Int) {
        segmentedBrightness[selectSegment.value] = value.toFloat()
        if (type == "onDragEnd") {
            BleDeviceUtil.instance.send(BleDeviceUtil.CMD_SEGMENT_BRIGHTNESS, selectSegment.value, value)
        }
    }
}
