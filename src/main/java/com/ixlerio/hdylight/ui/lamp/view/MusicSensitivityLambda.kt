/*
 * Two-argument callback that passes a sensitivity type and value, unchanged, to the view model's
 * sendSensitivityData.
 */
package com.ixlerio.hdylight.ui.lamp.view

import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

internal class MusicSensitivityLambda(
    private val viewModel: MusicViewModel
) : Function2<String, Int, Unit> {
    override fun invoke(type: String, value: Int) {
        viewModel.sendSensitivityData(type, value)
    }
}
