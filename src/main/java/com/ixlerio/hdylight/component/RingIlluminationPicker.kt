/*
 * Draws a circular colour picker: a sweep-gradient ring, a dark inner disc and a centre swatch,
 * with a flag image that follows drags around the ring. Each drag event turns the pointer into an
 * offset from the canvas centre and projects it onto a fixed circle to place the flag. It also
 * turns the drag angle into an RGB colour, using a rule chosen by the first two gradient colours.
 * That colour goes into the shared color state, which the centre swatch reads, and the angle goes
 * to onColor. When a drag ends or is cancelled, BleDeviceUtil's sendEndData is called.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.util.BleDeviceUtil
import kotlin.math.pow

/**
 * color is hoisted state, so a caller can pass its own and read the picked colour from it; onColor
 * receives the whole-number angle, not the colour.
 */
@Composable
fun RingIlluminationPicker(
        topMargin: Dp = 0.dp,
        startMargin: Dp = 0.dp,
        bottomMargin: Dp = 0.dp,
        endMargin: Dp = 0.dp,
        width: Dp = ResizeUtil.getInstance().getWidth(230f),
        height: Dp = ResizeUtil.getInstance().getWidth(230f),
        blankColor: Color = Color(0xFF464646),
        colors: List<Color> = listOf(Color.Yellow, Color.White, Color.Yellow),
        color: MutableState<Color> = remember { mutableStateOf(Color(0xFFFFFF00)) },
        onColor: (Int) -> Unit,
) {
    // The starting flag position is what the drag math gives for a point straight right of centre
    // on a 230-wide canvas: 115 + 92 - 23 = 184 across and 115 - 23 = 92 down.
    val offsetX = remember { mutableStateOf(ResizeUtil.getInstance().getWidth(184f)) }
    val offsetY = remember { mutableStateOf(ResizeUtil.getInstance().getWidth(92f)) }
    Box(
        modifier = Modifier
            .padding(startMargin, topMargin, endMargin, bottomMargin)
            .width(width = width)
            .height(height = height),
        contentAlignment = Alignment.TopStart
    ) {
        // The canvas is a square of side width; height only sizes the surrounding box.
        Canvas(
            modifier = Modifier
                .size(width)
                .pointerInput(Unit) {
                    // With Unit as the key, the detector starts once and is not restarted on
                    // recomposition. Each drag measures the pointer from the canvas centre.
                    // Dividing x and y by radius (distance over four fifths of centreX) rescales
                    // them to length 0.8 × centreX, so the flag stays on one circle. 23 is
                    // subtracted because the flag is placed by its top-left corner and given size
                    // 46. Example with centre 115: a pointer 46 right of centre gives radius 0.5,
                    // x / radius 92, offset 184.
                    detectDragGestures(
                        onDragEnd = {
                            BleDeviceUtil.getInstance().sendEndData()
                        },
                        onDragCancel = {
                            BleDeviceUtil.getInstance().sendEndData()
                        },
                        onDrag = { change, dragAmount ->
                            val centerX = ResizeUtil.getInstance().getPxtoDp(size.width / 2f)
                            val centerY = ResizeUtil.getInstance().getPxtoDp(size.height / 2f)
                            val x =
                                ResizeUtil.getInstance().getPxtoDp(change.position.x) - centerX
                            val y =
                                ResizeUtil.getInstance().getPxtoDp(change.position.y) - centerY
                            val radius = Math.sqrt(x.toDouble().pow(2.0) + y.toDouble().pow(2.0)) / (centerX / 5 * 4)
                            val offsetxvalue = (centerX + (x / radius) - 23).toFloat().dp
                            val offsetyvalue = (centerY + (y / radius) - 23).toFloat().dp
                            if (offsetxvalue != Dp.Unspecified && offsetyvalue != Dp.Unspecified) {
                                // Offsets are clamped at zero because they become padding, which
                                // Compose rejects when negative.
                                if (offsetxvalue < 0.dp) {
                                    offsetX.value = 0.dp
                                } else {
                                    offsetX.value = offsetxvalue
                                }
                                if (offsetyvalue < 0.dp) {
                                    offsetY.value = 0.dp
                                } else {
                                    offsetY.value = offsetyvalue
                                }
                                // calculateAngle measures the angle from the origin to (x, y), and
                                // the result is shifted by 180. The branches below treat 180 as
                                // the turning point between a rising and a falling channel.
                                val angle = calculateAngle(
                                    x.toDouble(),
                                    y.toDouble(),
                                    0.0,
                                    0.0
                                ) + 180.0
                                // Map the drag angle to a colour along the ring's gradient
                                var red: Int
                                var green: Int
                                var blue: Int
                                // For Yellow then White, red and green stay at 255 while blue
                                // rises to 255 at angle 180 and then falls back. For example,
                                // angle 90 gives blue 127 and angle 270 gives 255 - 127 = 128.
                                // colors needs at least two entries here.
                                if (colors[0] == Color.Yellow && colors[1] == Color.White) {
                                    if (angle <= 180.0) {
                                        blue = (255 * angle / 180.0).toInt()
                                        red = 255
                                        green = 255
                                    } else {
                                        red = 255
                                        blue = 255 - (255 * (angle - 180.0) / 180.0).toInt()
                                        green = 255
                                    }
                                } else if (colors[0] == Color.Yellow && colors[1] == Color.Black) {
                                    // For Yellow then Black, red and green fall together from 255
                                    // to 0 as the angle reaches 180 and then rise again, with blue
                                    // held at 0.
                                    if (angle <= 180.0) {
                                        red = 255 - (255 * angle / 180.0).toInt()
                                        green = red
                                        blue = 0
                                    } else {
                                        red = (255 * (angle - 180.0) / 180.0).toInt()
                                        green = red
                                        blue = 0
                                    }
                                } else {
                                    // Any other pair gives greys with all three channels equal:
                                    // 255 at angle 0, falling to 0 at 180 and rising back.
                                    if (angle <= 180.0) {
                                        red = 255 - (255 * angle / 180.0).toInt()
                                        blue = red
                                        green = red
                                    } else {
                                        red = (255 * (angle - 180.0) / 180.0).toInt()
                                        green = red
                                        blue = red
                                    }
                                }
                                // onColor gets the angle truncated to Int, not the computed
                                // colour.
                                onColor(angle.toInt())
                                // Adding the Long 0xFF000000 makes the sum a Long with full alpha,
                                // which Color reads as ARGB. For example, red 255, green 255 and
                                // blue 127 pack to 0xFFFFFF7F.
                                val colorValue =
                                    (red shl 16) + 0xFF000000 + (green shl 8) + blue
                                color.value = Color(colorValue)
                            } else {
                                println("offsetXvalue = $offsetxvalue")
                                println("offsetYvalue = $offsetyvalue")
                            }
                        }
                    )
                },
        ) {
            // The gradient disc fills the canvas; the next disc covers its inner three fifths, so
            // only an outer ring of colour shows.
            drawCircle(
                brush = Brush.sweepGradient(colors),
                radius = size.minDimension / 2f,
            )
            drawCircle(
                color = blankColor,
                radius = (size.minDimension / 2f) / 5 * 3,
            )
            // The centre swatch has a fifth of the outer radius and redraws whenever color
            // changes, since it reads that state.
            drawCircle(
                color = color.value,
                radius = (size.minDimension) / 10
            )
        }
        // The flag is drawn after the canvas so it sits on top; its padding puts its top-left
        // corner at the dragged offset.
        Image(
            painter = painterResource(id = R.mipmap.flag_icon),
            contentDescription = null,
            modifier = Modifier
                .padding(start = offsetX.value, top = offsetY.value)
                .size(ResizeUtil.getInstance().getWidth(46f))
        )
    }
}

@Preview
@Composable
fun RingIlluminationPickerPreview() {
    // The preview uses the default sizes and colours and a callback that ignores the angle.
    RingIlluminationPicker(onColor = {})
}
