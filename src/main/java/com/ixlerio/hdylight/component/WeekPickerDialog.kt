/*
 * Shows a modal day-of-week picker over a dimmed scrim, where the user toggles any of the seven
 * days and then confirms or discards the choice. The caller passes in two shared states:
 * selectWeeks holds the chosen days as a bit mask, and isShowWeekPicker controls visibility, which
 * this code only ever sets to false. Toggles change a local copy of the mask, so only the confirm
 * button writes back to selectWeeks and then calls onClick. Closing through the scrim or the close
 * button drops the edits. A preview composable renders the dialog with no day selected.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R

@Composable
fun WeekPickerDialog(selectWeeks: MutableState<Int>,isShowWeekPicker: MutableState<Boolean>,onClick: () -> Unit = {}) {
    // The order of this array fixes each day's bit: Monday is bit 0 (value 1) through Sunday at
    // bit 6 (value 64), and the row index below is used directly as the shift.
    val weeks = arrayOf(stringResource(R.string.monday),
        stringResource(R.string.tuesday),stringResource(R.string.wednesday),
        stringResource(R.string.thursday),stringResource(R.string.friday),
        stringResource(R.string.saturday),stringResource(R.string.sunday))
    // Bit mask of selected days: bit i is set when weeks[i] is selected
    val selectWeek = remember {
        // The copy is seeded once from the caller's mask on first composition, and all toggles
        // change only this copy. The caller's state stays untouched until confirm.
        mutableStateOf(selectWeeks.value)
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center){
        // A full-screen dimmed layer sits behind the card, and tapping it hides the dialog without
        // saving the toggles.
        Spacer(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0x88000000))
                .clickable {
                    isShowWeekPicker.value = false
                })
        Column(modifier = Modifier
            .width(ResizeUtil.getInstance().getWidth(345f))
            .height(ResizeUtil.getInstance().getWidth(368f))
            .background(
                color = Color.White,
                shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f))
            )
            .pointerInput(Unit) {
                // The loop only prints each event's type and runs for as long as the card is
                // composed. Having a pointer input handler on the card makes the card the hit
                // target for taps inside it, so those taps are not handled by the scrim underneath
                // and do not close the dialog.
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        event.changes.forEach { pointerInputChange ->
                            println("Event Type: ${pointerInputChange.type}")
                        }
                    }
                }
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            // The panel height of 258 fits the list exactly: seven 36-high rows plus six 1-high
            // dividers (252 + 6 = 258).
            Column(modifier = Modifier
                .padding(start = ResizeUtil.getInstance().getWidth(20f),
                    top = ResizeUtil.getInstance().getWidth(20f),
                    end = ResizeUtil.getInstance().getWidth(20f))
                .fillMaxWidth()
                .height(ResizeUtil.getInstance().getWidth(258f))
                .background(color = Color(0xFFEBEBEB),
                    shape = RoundedCornerShape(ResizeUtil.getInstance().getWidth(12f))),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                weeks.forEachIndexed { index,item ->
                    if (index != 0){
                        Spacer(
                            modifier = Modifier
                                .padding(start = ResizeUtil.getInstance().getWidth(20f),
                                    end = ResizeUtil.getInstance().getWidth(20f))
                                .fillMaxWidth()
                                .height(ResizeUtil.getInstance().getWidth(1f))
                                .background(color = Color(0xFFBDBDBD)),
                        )
                    }
                    Row(modifier = Modifier
                        .padding(
                            start = ResizeUtil.getInstance().getWidth(16f),
                            end = ResizeUtil.getInstance().getWidth(16f))
                        .height(ResizeUtil.getInstance().getWidth(36f)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(text = item)
                        // This spacer takes the row's leftover width, which pushes the check image
                        // to the row's right end.
                        Spacer(modifier = Modifier.weight(1f))
                        // The image shows as on when the day's bit is set in the local mask. For
                        // example, with mask 5 (Monday and Wednesday) and index 2, 5 and 4 = 4, so
                        // Wednesday shows as on, while index 1 gives 5 and 2 = 0, so Tuesday shows
                        // as off.
                        Image(painter = painterResource(id = if (((selectWeek.value) and (1 shl index)) == (1 shl index)) R.mipmap.select_on else R.mipmap.select_off),
                            modifier = Modifier
                                .size(ResizeUtil.getInstance().getWidth(24f))
                                .clickable {
                                    // Subtracting or adding the bit acts as a toggle only because
                                    // the bit is tested first, so a bit is never added twice or
                                    // removed when absent. With mask 5, tapping Wednesday (4)
                                    // gives 1 and tapping Tuesday (2) gives 7, and the mask stays
                                    // within 0..127.
                                    if (((selectWeek.value) and (1 shl index)) == (1 shl index)) {
                                        selectWeek.value -= (1 shl index)
                                    } else {
                                        selectWeek.value += (1 shl index)
                                    }
                            },
                            contentDescription = null)
                    }
                }
            }
            Spacer(modifier = Modifier
                .padding(start = ResizeUtil.getInstance().getWidth(20f),
                    end = ResizeUtil.getInstance().getWidth(20f))
                .fillMaxWidth()
                .height(ResizeUtil.getInstance().getWidth(1f))
                .background(color = Color(0xFFEBEBEB))
            )
            // Both buttons use fillMaxHeight, so they take the height left in the card below the
            // list and divider, minus this row's padding.
            Row(modifier = Modifier.padding(ResizeUtil.getInstance().getWidth(20f)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier
                    .padding(end = ResizeUtil.getInstance().getWidth(25f))
                    .fillMaxHeight()
                    .width(ResizeUtil.getInstance().getWidth(140f))
                    .background(color = Color(0xFFEBEBEB), shape = RoundedCornerShape(
                        ResizeUtil.getInstance().getWidth(36f)))
                    .clickable {
                        // Close only hides the dialog: the local toggles are discarded and onClick
                        // is not called.
                        isShowWeekPicker.value = false
                    },
                    contentAlignment = Alignment.Center) {
                    Text(text = stringResource(id = R.string.close),
                        color = Color(0xFF333333),
                        fontSize = ResizeUtil.getInstance().getTextSize(20f),
                        textAlign = TextAlign.Center)
                }
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .width(ResizeUtil.getInstance().getWidth(140f))
                    .background(color = Color(0xFFDA24FF), shape = RoundedCornerShape(
                        ResizeUtil.getInstance().getWidth(36f)))
                    .clickable {
                        // The mask is written and the dialog hidden before onClick runs, so the
                        // callback already sees the confirmed value and the closed state.
                        selectWeeks.value = selectWeek.value
                        isShowWeekPicker.value = false
                        onClick()
                    },
                    contentAlignment = Alignment.Center) {
                    Text(text = stringResource(id = R.string.confirm),
                        color = Color(0xFFFFFFFF),
                        fontSize = ResizeUtil.getInstance().getTextSize(20f),
                        textAlign = TextAlign.Center)
                }
            }
        }
    }
}

@Preview(showBackground = true, showSystemUi = true, device = Devices.TABLET)
@Composable
fun WeekPickerDialogPreview(){
    val selectWeeks = remember {
        // 0x00 means no day is selected, so every row in the preview shows the off image.
        mutableStateOf(0x00)
    }
    val isShowWeekPicker = remember {
        mutableStateOf(true)
    }
    WeekPickerDialog(selectWeeks, isShowWeekPicker)
}
