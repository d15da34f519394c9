/*
 * Draws the eave light as a thin band 70 design units below the top, filled by a single horizontal
 * gradient stroke. The colours run left to right in list order and are spread evenly across the
 * full width.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.ixlerio.common.util.ResizeUtil

/**
 * The light along the eave: a line in the given colours, spread from start to end.
 */
@Composable
fun EaveLampEffect(colors: List<Color>) {
    Canvas(
        modifier = Modifier
            .padding(top = ResizeUtil.getInstance().getWidth(70f))
            .fillMaxWidth()
            .height(ResizeUtil.getInstance().getWidth(12f))
    ) {
        // The stroke is as thick as the canvas and is centred at half its height, so it fills the
        // 12-unit band exactly from edge to edge.
        drawLine(
            brush = Brush.horizontalGradient(colors),
            start = Offset(0f, size.height / 2),
            end = Offset(size.width, size.height / 2),
            strokeWidth = size.height
        )
    }
}
