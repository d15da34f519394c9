/*
 * Draws the time tab as two cards, one for turning on and one for turning off, each bound to the
 * TimeViewModel's hour, minute and weekday-mask states. Tapping a card's time or its repeat line
 * only marks which timer is meant in isOpenOrClose and raises isShowTimePicker or
 * isShowWeekPicker. The pickers and the sending to the lamp are done elsewhere. The cards read
 * MutableState values, so any change to those states redraws them.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.ui.lamp.viewModel.TimeViewModel

/**
 * The time tab: when the lamp turns on and when it turns off. Tapping a time or the days opens
 * the picker for it, which EaveLampActivity draws.
 */
@Composable
fun TimePage(timeViewModel: TimeViewModel) {
    Column {
        // true marks the on timer, so this row's taps set isOpenOrClose to true; the off row below
        // passes false.
        TimeRow(R.string.timed_on, timeViewModel.openHour, timeViewModel.openMin, timeViewModel.openWeek, true, timeViewModel)
        TimeRow(R.string.timed_off, timeViewModel.closeHour, timeViewModel.closeMin, timeViewModel.closeWeek, false, timeViewModel)
    }
}

@Composable
private fun TimeRow(
    title: Int, hour: MutableState<Int>, min: MutableState<Int>, week: MutableState<Int>,
    isOpen: Boolean, timeViewModel: TimeViewModel
) {
    // Keeps the names of the days whose bit is set, Monday bit 0 to Sunday bit 6, in that order. A
    // mask of 65 (bits 0 and 6) shows Monday and Sunday, and 0 leaves the repeat line empty.
    val days = arrayOf(
        R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
        R.string.friday, R.string.saturday, R.string.sunday
    ).filterIndexed { index, _ -> week.value and (1 shl index) != 0 }.map { stringResource(it) }
    // The inner padding comes after the background, so the text sits inside the rounded fill.
    Column(
        modifier = Modifier
            .padding(start = ResizeUtil.getInstance().getWidth(16f), top = ResizeUtil.getInstance().getWidth(16f))
            .width(ResizeUtil.getInstance().getWidth(361f))
            .background(Color(0x4D464646), RoundedCornerShape(ResizeUtil.getInstance().getWidth(20f)))
            .padding(ResizeUtil.getInstance().getWidth(16f))
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(title), color = Color.White, fontSize = ResizeUtil.getInstance().getTextSize(17f))
            // The weighted spacer takes the leftover width and pushes the time to the card's right
            // edge.
            Spacer(Modifier.weight(1f))
            // Hour and minute are padded to two digits, so 7 and 5 show as 07:05.
            Text(
                "%02d:%02d".format(hour.value, min.value),
                modifier = Modifier.clickable {
                    // isOpenOrClose is written before the flag that shows the picker, so when the
                    // picker appears it already names this row's timer.
                    timeViewModel.isOpenOrClose.value = isOpen
                    timeViewModel.isShowTimePicker.value = true
                },
                color = Color.White,
                fontSize = ResizeUtil.getInstance().getTextSize(24f)
            )
        }
        // The whole repeat line is clickable, not just the day names, so an empty mask can still
        // be tapped.
        Row(
            modifier = Modifier
                .padding(top = ResizeUtil.getInstance().getWidth(10f))
                .clickable {
                    timeViewModel.isOpenOrClose.value = isOpen
                    timeViewModel.isShowWeekPicker.value = true
                }
        ) {
            Text(stringResource(R.string.repeat), color = Color(0xFF999999), fontSize = ResizeUtil.getInstance().getTextSize(14f))
            Spacer(Modifier.weight(1f))
            Text(days.joinToString(" "), color = Color(0xFF999999), fontSize = ResizeUtil.getInstance().getTextSize(14f))
        }
    }
}
