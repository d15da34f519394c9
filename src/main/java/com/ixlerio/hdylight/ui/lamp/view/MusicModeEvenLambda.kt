package com.ixlerio.hdylight.ui.lamp.view

import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

// Selects the first (even-numbered) mode of the given row.
internal class MusicModeEvenLambda(
    private val viewModel: MusicViewModel,
    private val index: Int
) : Function0<Unit> {
    override fun invoke() {
        // Each row holds two modes, so row 3 selects mode 6.
        viewModel.onChangeMusicMode(index * 2)
    }
}
