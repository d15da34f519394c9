package com.ixlerio.hdylight.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.util.BleDeviceUtil
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Angle of the point (x, y) about the centre (cx, cy) in degrees, from -180 to 180, measured from
 * the positive x axis with y pointing down.
 */
fun calculateAngle(x: Double, y: Double, cx: Double, cy: Double): Double =
    Math.toDegrees(atan2(y - cy, x - cx))

/**
 * A hue ring: dragging the flag round it picks the colour at that angle and reports its red,
 * green and blue; drag end sends the lamp's end data.
 */
@Composable
fun RingColorPicker(
    topMargin: Dp = 0.dp,
    startMargin: Dp = 0.dp,
    bottomMargin: Dp = 0.dp,
    endMargin: Dp = 0.dp,
    width: Dp = ResizeUtil.getInstance().getWidth(230f),
    height: Dp = ResizeUtil.getInstance().getWidth(230f),
    blankColor: Color = Color(0xFF464646),
    colors: List<Color> = listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta, Color.Red),
    color: MutableState<Color> = remember { mutableStateOf(Color.Red) },
    onColor: (red: Int, green: Int, blue: Int) -> Unit,
) {
    // The flag's angle on the track, 0 at the right-hand point.
    val angle = remember { mutableStateOf(0.0) }
    Box(
        modifier = Modifier
            .padding(startMargin, topMargin, endMargin, bottomMargin)
            .size(width, height),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier
                .size(width)
                .pointerInput(Unit) {
                    detectDragGestures(
                        onDragEnd = { BleDeviceUtil.getInstance().sendEndData() },
                        onDragCancel = { BleDeviceUtil.getInstance().sendEndData() },
                        onDrag = { change, _ ->
                            // The sweep gradient runs clockwise from the right-hand point, so the
                            // hue is the angle taken to 0..360.
                            val hue = (calculateAngle(
                                change.position.x.toDouble(), change.position.y.toDouble(),
                                size.width / 2.0, size.height / 2.0
                            ) + 360.0) % 360.0
                            angle.value = hue
                            val argb = android.graphics.Color.HSVToColor(floatArrayOf(hue.toFloat(), 1f, 1f))
                            color.value = Color(argb)
                            onColor(
                                android.graphics.Color.red(argb),
                                android.graphics.Color.green(argb),
                                android.graphics.Color.blue(argb)
                            )
                        }
                    )
                }
        ) {
            drawCircle(brush = Brush.sweepGradient(colors), radius = size.minDimension / 2f)
            drawCircle(color = blankColor, radius = (size.minDimension / 2f) / 5 * 3)
            drawCircle(color = color.value, radius = size.minDimension / 10)
        }
        // The flag sits on the track, four fifths of the radius from the centre.
        val radius = width.value / 2
        val rad = Math.toRadians(angle.value)
        Image(
            painter = painterResource(id = R.mipmap.flag_icon),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    start = (radius + radius * 4 / 5 * cos(rad) - 23).coerceAtLeast(0.0).toFloat().dp,
                    top = (radius + radius * 4 / 5 * sin(rad) - 23).coerceAtLeast(0.0).toFloat().dp
                )
                .size(ResizeUtil.getInstance().getWidth(46f))
        )
    }
}
