/*
 * Draws a grey ring of radius outerCircleRadius with a purple arc over it whose length follows
 * microphoneValue, and puts the number centred on top. Both the Canvas and the Text read
 * microphoneValue.value, so a change in the State redraws the arc and the digits together.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.ixlerio.common.util.ResizeUtil

/**
 * The microphone's level (0..100) as an arc round a circle, with the number in the middle.
 */
@Composable
fun MicrophoneView(
    strokeWidth: Dp,
    outerCircleRadius: Dp,
    startMargin: Dp,
    topMargin: Dp,
    width: Dp,
    height: Dp,
    microphoneValue: State<Int>,
) {
    Box(
        modifier = Modifier
            .padding(start = startMargin, top = topMargin)
            .size(width, height),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The radius is converted to pixels once and shared by the ring and the arc, so the
            // arc lies exactly on the grey ring.
            val radius = outerCircleRadius.toPx()
            drawCircle(Color(0xFF454545), radius = radius, style = Stroke(strokeWidth.toPx()))
            // Starting at -90 degrees puts zero at the top, and 3.6 degrees per point maps 0..100
            // onto one full clockwise turn. A level of 25 sweeps 90 degrees to the right-hand
            // point. The arc's bounds are a square of side twice the radius, centred on the
            // canvas.
            drawArc(
                Color(0xFFDA24FF), startAngle = -90f, sweepAngle = 3.6f * microphoneValue.value, useCenter = false,
                topLeft = center.copy(center.x - radius, center.y - radius),
                size = androidx.compose.ui.geometry.Size(radius * 2, radius * 2),
                style = Stroke(strokeWidth.toPx())
            )
        }
        // The Text is drawn after the Canvas, so the number sits on top of the ring, centred by
        // the Box.
        Text(
            text = microphoneValue.value.toString(),
            color = Color.White,
            fontSize = ResizeUtil.getInstance().getTextSize(30f)
        )
    }
}
