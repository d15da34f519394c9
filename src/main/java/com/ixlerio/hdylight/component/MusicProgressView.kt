/*
 * A horizontal progress bar whose knob sits at progress percent of the bar's width. Taps and drags
 * both write progress directly, so the bar redraws while the finger moves. A tap reports the new
 * value at once, while a drag reports only when it ends.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import com.ixlerio.common.util.ResizeUtil

/**
 * A song's progress bar (0..100). A tap or a drag moves it, and onScroll gets the new percentage
 * when the finger lifts.
 */
@Composable
fun MusicProgressView(progress: MutableState<Int>, onScroll: (Int) -> Unit) {
    // Maps a touch x to 0..100 relative to the bar width. For example, x = 150 on a 300 px bar
    // gives 50, and a finger past either end is clamped to 0 or 100.
    fun percent(x: Float, width: Int) = (x * 100 / width).toInt().coerceIn(0, 100)
    Canvas(
        modifier = Modifier
            .padding(horizontal = ResizeUtil.getInstance().getWidth(16f))
            .fillMaxWidth()
            .height(ResizeUtil.getInstance().getWidth(20f))
            .pointerInput(Unit) {
                // A tap sets the value first and then passes that same value to onScroll.
                detectTapGestures { offset ->
                    progress.value = percent(offset.x, size.width)
                    onScroll(progress.value)
                }
            }
            .pointerInput(Unit) {
                // The drag uses the finger's absolute position rather than the delta, so the knob
                // jumps to the finger. onDragEnd reports the last value, while a cancelled drag
                // reports nothing.
                detectHorizontalDragGestures(onDragEnd = { onScroll(progress.value) }) { change, _ ->
                    progress.value = percent(change.position.x, size.width)
                }
            }
    ) {
        val y = size.height / 2
        drawLine(Color(0xFF999999), Offset(0f, y), Offset(size.width, y), strokeWidth = 4f)
        // With progress 40 on a 300 px bar, the knob sits at x = 120. The grey full-width line is
        // drawn first and the white played part over it, so the white covers the grey up to the
        // knob.
        val x = size.width * progress.value / 100
        drawLine(Color.White, Offset(0f, y), Offset(x, y), strokeWidth = 4f)
        drawCircle(Color.White, radius = size.height / 3, center = Offset(x, y))
    }
}
