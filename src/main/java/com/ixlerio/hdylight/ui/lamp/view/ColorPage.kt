/*
 * Lays out the colour tab as one scrolling column: a ring picker whose red, green and blue go
 * straight to the view model's updateColor, and below it the segment panel, which gets the same
 * view model.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.component.RingColorPicker
import com.ixlerio.hdylight.component.WallLampSegmentView
import com.ixlerio.hdylight.ui.floorLamp.viewModel.FloorColorViewModel

/**
 * The colour tab: the colour ring above the segment panel.
 */
@Composable
fun ColorPage(viewModel: FloorColorViewModel) {
    // The scroll state is remembered across recompositions, so the scroll position survives them
    // while the ring and panel are taller than the screen.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RingColorPicker(topMargin = ResizeUtil.getInstance().getWidth(16f)) { red, green, blue ->
            viewModel.updateColor(red, green, blue)
        }
        WallLampSegmentView(viewModel)
    }
}
