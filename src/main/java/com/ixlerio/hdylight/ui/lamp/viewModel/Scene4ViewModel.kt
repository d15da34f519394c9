package com.ixlerio.hdylight.ui.lamp.viewModel

import androidx.compose.runtime.mutableStateOf
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.SceneUtil

/** The mode tab: the lamp's modes (string ids), the selected one, its speed and brightness. */
class Scene4ViewModel {
    val scenes = SceneUtil.scene4Modes
    val selectScene = mutableStateOf(0)
    val speed = mutableStateOf(50)
    val brightness = mutableStateOf(100)

    fun updateSelectScene(index: Int) {
        selectScene.value = index
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_MODE, index)
    }

    fun updateSpeed(type: String, value: Int) = sendOnDragEnd(type, BleDeviceUtil.CMD_SPEED, value)

    fun updateBrightness(type: String, value: Int) = sendOnDragEnd(type, BleDeviceUtil.CMD_BRIGHTNESS, value)
}

/** The bars report every drag step; the lamp gets the value when a drag ends or a button is tapped. */
internal fun sendOnDragEnd(type: String, command: Int, value: Int) {
    if (type == "onDragEnd") BleDeviceUtil.instance.send(command, value)
}
