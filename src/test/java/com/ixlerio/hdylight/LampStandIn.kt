package com.ixlerio.hdylight

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixlerio.hdylight.util.BleDeviceUtil
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The lamp, played by Robolectric's Bluetooth shadows: it shows up in a scan, takes a connection,
 * offers a writable characteristic and keeps the last frame written to it.
 */
class LampStandIn(val name: String = "Eave Lamp", address: String = "AA:BB:CC:DD:EE:01") {
    private val manager = ApplicationProvider.getApplicationContext<android.content.Context>()
        .getSystemService(BluetoothManager::class.java)
    val device: BluetoothDevice = manager.adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    /** The lamp answers a running scan. */
    fun advertise() {
        val result = ScanResult(device, null, -50, 0L)
        shadowOf(manager.adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, result) }
    }

    /** The lamp accepts the connection the app asked for and offers its write characteristic. */
    fun acceptConnection(): BluetoothGatt {
        val gatt = shadowOf(device).bluetoothGatts.last()
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(
            BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        )
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        return gatt
    }

    /** The last frame the lamp received, as unsigned values. */
    val lastFrame: List<Int>
        get() = shadowOf(shadowOf(device).bluetoothGatts.last()).latestWrittenBytes?.map { it.toInt() and 0xFF } ?: emptyList()

    companion object {
        /** A frame as BleDeviceUtil lays it out. */
        fun frame(command: Int, vararg values: Int) =
            listOf(BleDeviceUtil.HEAD, command, values.size) + values.toList() + BleDeviceUtil.TAIL

        /** Connects a lamp directly, for screens that are opened without the home screen. */
        fun connected(): LampStandIn = LampStandIn().also {
            BleDeviceUtil.instance.connect(ApplicationProvider.getApplicationContext(), it.device)
            it.acceptConnection()
        }
    }
}
