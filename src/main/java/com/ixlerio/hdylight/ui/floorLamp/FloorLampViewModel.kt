/*
 * Holds the state behind the eave-lamp screen's header and tab bar. Connection icon and text are
 * read from BleDeviceUtil on each access. Power starts as on in the UI, and each toggle sends
 * CMD_POWER to the lamp.
 */
package com.ixlerio.hdylight.ui.floorLamp

import androidx.compose.runtime.mutableStateOf
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.ui.floorLamp.viewModel.FloorColorViewModel
import com.ixlerio.hdylight.util.BleDeviceUtil

/**
 * The eave-lamp screen's header: the connected lamp, its power and the selected tab.
 */
class FloorLampViewModel {
    val name = BleDeviceUtil.instance.connectedName
    val isOpen = mutableStateOf(true)
    val selectButton = mutableStateOf(0)
    val colorPageViewModel = FloorColorViewModel()

    /**
     * This is recomputed on every read, so reading it during composition follows the isConnected
     * state.
     */
    val connectImageId: Int
        get() = if (BleDeviceUtil.instance.isConnected.value) R.mipmap.connected_icon else R.mipmap.disconnected_icon

    val connectStrToId: Int
        get() = if (BleDeviceUtil.instance.isConnected.value) R.string.connected else R.string.disconnected

    fun onChangeOpenState() {
        // The flag flips before sending, so the new state is what gets sent: turning off from on
        // sends 0.
        isOpen.value = !isOpen.value
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_POWER, if (isOpen.value) 1 else 0)
    }

    fun updateSelectButton(index: Int) {
        selectButton.value = index
    }
}
