package com.ixlerio.hdylight.util

import com.ixlerio.hdylight.R

object SceneUtil {
    /** The lamp's modes, in the order of their numbers in a mode frame. */
    val scene4Modes = arrayOf(
        R.string.mode_static, R.string.mode_breath, R.string.mode_flash, R.string.mode_fade,
        R.string.mode_jump, R.string.mode_chase, R.string.mode_meteor, R.string.mode_rainbow
    )

    /** One icon per mode, then the selected icon of each mode at the same index + the mode count. */
    fun getScene4ModeImages(): Array<Int> = getSceneImages(scene4Modes.size)

    /** Normal icons for count scenes followed by their selected icons. */
    fun getSceneImages(count: Int): Array<Int> =
        Array(count) { R.mipmap.scene_icon } + Array(count) { R.mipmap.scene_icon_select }
}
