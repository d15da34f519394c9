package com.ixlerio.hdylight.ui.lamp.viewModel

import androidx.compose.runtime.mutableStateOf
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.SceneUtil

/**
 * The scene tab: scene groups (buttonIds), the scenes of each group as string ids, and for each
 * group its normal images followed by its selected images.
 */
class Scene2PageViewModel {
    val buttonIds = listOf(R.string.scene_tab_life, R.string.scene_tab_festival)
    val scenes = listOf(
        listOf(R.string.scene_reading, R.string.scene_night, R.string.scene_party, R.string.scene_movie, R.string.scene_sunrise),
        listOf(R.string.scene_christmas, R.string.scene_halloween, R.string.scene_new_year)
    )
    val sceneImages = scenes.map { SceneUtil.getSceneImages(it.size) }
    val selectButtonIndex = mutableStateOf(0)
    val selectScene = mutableStateOf(0)
    val speed = mutableStateOf(50)
    val brightness = mutableStateOf(100)

    /** Selects a scene by its string id; the lamp gets its group and its place in the group. */
    fun updateSelectScene(sceneId: Int) {
        selectScene.value = sceneId
        val group = scenes.indexOfFirst { sceneId in it }
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_SCENE, group, scenes[group].indexOf(sceneId))
    }

    fun updateSpeed(type: String, value: Int) = sendOnDragEnd(type, BleDeviceUtil.CMD_SPEED, value)

    fun updateBrightness(type: String, value: Int) = sendOnDragEnd(type, BleDeviceUtil.CMD_BRIGHTNESS, value)
}
