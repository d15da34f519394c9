/*
 * A full-screen modal time picker: a dimmed backdrop behind a white card holding hour and minute
 * wheels and two buttons. The wheels edit the working copies selectHour and selectMin, which are
 * seeded from hour and min, so the caller's states change only on Confirm. Each wheel's drag
 * handlers receive that wheel's FloatRef, its working copy and its label array.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import kotlin.jvm.internal.Ref

/**
 * Hour and minute wheels, moved by dragging one row per 43dp. Confirm writes the chosen time to
 * hour and min, hides the dialog and calls onConfirmed; Close and the backdrop only hide it.
 */
@Composable
fun TimePickerDialog(hour: MutableState<Int>, min: MutableState<Int>, isShowTimePicker: MutableState<Boolean>, onConfirmed: () -> Unit) {
    // Labels are zero-padded, so 7 shows as "07". The array sizes of 24 and 60 are also the sizes
    // the wheels wrap around.
    val hours = remember { Array(24) { "%02d".format(it) } }
    val mins = remember { Array(60) { "%02d".format(it) } }
    // A FloatRef gives the drag callbacks a mutable Float that survives recomposition without
    // triggering one, because it is not Compose state.
    val hourY = remember { Ref.FloatRef() }
    val minY = remember { Ref.FloatRef() }
    // These copies are remembered, so they take hour and min only when the dialog first enters
    // composition; later changes to hour or min while it is shown do not reach the wheels. The
    // ObjectRef holds the MutableState, so the same holder can be passed to the drag handler.
    val selectHour = remember { Ref.ObjectRef<MutableState<Int>>().apply { element = mutableStateOf(hour.value) } }
    val selectMin = remember { Ref.ObjectRef<MutableState<Int>>().apply { element = mutableStateOf(min.value) } }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The backdrop fills the screen behind the card. Tapping it hides the dialog without
        // writing the chosen time.
        Spacer(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x88000000))
                .clickable { isShowTimePicker.value = false })
        Column(
            modifier = Modifier
                .size(ResizeUtil.getInstance().getWidth(345f), ResizeUtil.getInstance().getWidth(300f))
                .background(Color.White, RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f)))
                // A pointer handler makes the card take the touches inside it, so they don't reach
                // the backdrop.
                .pointerInput(Unit) {},
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.padding(ResizeUtil.getInstance().getWidth(20f)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The pointerInput is keyed on Unit, so the detector and its handlers are created
                // once and keep the same Ref holders for as long as the dialog stays composed.
                TimeWheel(hours, selectHour.element, Modifier.pointerInput(Unit) {
                    detectDragGestures(
                        onDragStart = HourDragStart(hourY),
                        onDragEnd = HourDragEnd,
                        onDragCancel = HourDragCancel,
                        onDrag = HourDragHandler(hourY, selectHour, hours)
                    )
                })
                Text(":", color = Color(0xFF333333), fontSize = ResizeUtil.getInstance().getTextSize(24f))
                TimeWheel(mins, selectMin.element, Modifier.pointerInput(Unit) {
                    detectDragGestures(
                        onDragStart = MinuteDragStart(minY),
                        onDragEnd = MinuteDragEnd,
                        onDragCancel = MinuteDragCancel,
                        onDrag = MinuteDragHandler(minY, selectMin, mins)
                    )
                })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(ResizeUtil.getInstance().getWidth(25f))) {
                // Close only hides the dialog; hour and min keep their previous values.
                DialogButton(stringResource(R.string.close), Color(0xFFEBEBEB), Color(0xFF333333)) {
                    isShowTimePicker.value = false
                }
                DialogButton(stringResource(R.string.confirm), Color(0xFFDA24FF), Color.White) {
                    // The working values are copied back before hiding the dialog and calling
                    // onConfirmed, so the callback already sees the new hour and min.
                    hour.value = selectHour.element.value
                    min.value = selectMin.element.value
                    isShowTimePicker.value = false
                    onConfirmed()
                }
            }
        }
    }
}

/** The item before, the selected item and the item after, each 43 units tall. */
@Composable
private fun TimeWheel(items: Array<String>, select: MutableState<Int>, modifier: Modifier) {
    // The wheel always shows three rows: the selection with one neighbour on each side. floorMod
    // wraps the indices, so hour 0 shows 23, 00, 01, and minute 59 shows 58, 59, 00.
    Column(modifier = modifier.width(ResizeUtil.getInstance().getWidth(100f)), horizontalAlignment = Alignment.CenterHorizontally) {
        for (offset in -1..1) {
            Box(modifier = Modifier.height(ResizeUtil.getInstance().getWidth(43f)), contentAlignment = Alignment.Center) {
                Text(
                    text = items[Math.floorMod(select.value + offset, items.size)],
                    color = if (offset == 0) Color(0xFF333333) else Color(0xFFBDBDBD),
                    fontSize = ResizeUtil.getInstance().getTextSize(if (offset == 0) 24f else 18f)
                )
            }
        }
    }
}

/**
 * A pill-shaped button of 140 by 60 units. Compose clamps the 36-unit corner radius to half the
 * height, so both ends come out fully round.
 */
@Composable
private fun DialogButton(text: String, bgColor: Color, textColor: Color, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(ResizeUtil.getInstance().getWidth(140f), ResizeUtil.getInstance().getWidth(60f))
            .background(bgColor, RoundedCornerShape(ResizeUtil.getInstance().getWidth(36f)))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = textColor, fontSize = ResizeUtil.getInstance().getTextSize(20f))
    }
}
