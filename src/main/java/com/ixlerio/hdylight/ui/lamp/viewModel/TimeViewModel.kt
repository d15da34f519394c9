package com.ixlerio.hdylight.ui.lamp.viewModel

import androidx.compose.runtime.mutableStateOf
import com.ixlerio.hdylight.util.BleDeviceUtil

/**
 * When the lamp turns on and off: hour, minute and a weekday mask (Monday is bit 0) for each.
 * isOpenOrClose says which of the two the pickers edit.
 */
class TimeViewModel {
    val openHour = mutableStateOf(7)
    val openMin = mutableStateOf(0)
    val openWeek = mutableStateOf(0)
    val closeHour = mutableStateOf(22)
    val closeMin = mutableStateOf(0)
    val closeWeek = mutableStateOf(0)
    val isOpenOrClose = mutableStateOf(true)
    val isShowTimePicker = mutableStateOf(false)
    val isShowWeekPicker = mutableStateOf(false)

    fun sendTimeOpenLight() =
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_TIME_OPEN, openHour.value, openMin.value, openWeek.value)

    fun sendTimeCloseLight() =
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_TIME_CLOSE, closeHour.value, closeMin.value, closeWeek.value)
}
