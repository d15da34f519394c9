package com.ixlerio.hdylight.ui.lamp.view

import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

// Selects the second (odd-numbered) mode of the given row.
internal class MusicModeOddLambda(
    private val viewModel: MusicViewModel,
    private val index: Int
) : Function0<Unit> {
    override fun invoke() {
        // Second slot of the row, so row 3 selects mode 7 and never overlaps an even mode.
        viewModel.onChangeMusicMode(index * 2 + 1)
    }
}
