package com.ixlerio.hdylight.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

/**
 * Finds the lamps, keeps the connected ones and writes command frames to them.
 *
 * Frame layout: HEAD, command, number of values, the values (one byte each), TAIL.
 */
@SuppressLint("MissingPermission")
class BleDeviceUtil {
    /** Scan results are taken only while this is 1; a lamp screen sets it to 0. */
    var scanFlag = 0

    /** The lamps the scan found, in the order they were first seen. */
    val scanDevices = mutableStateListOf<BluetoothDevice>()

    /** Name of the last lamp connected, and whether any lamp is ready to receive frames. */
    val connectedName = mutableStateOf("")
    val isConnected = mutableStateOf(false)

    private val lamps = LinkedHashMap<BluetoothGatt, BluetoothGattCharacteristic?>()

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if (scanFlag == 1 && scanDevices.none { it.address == result.device.address }) {
                scanDevices.add(result.device)
            }
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                lamps.remove(gatt)
                gatt.close()
                isConnected.value = lamps.values.any { it != null }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // The lamp's write characteristic is the first one that takes writes.
            lamps[gatt] = gatt.services.flatMap { it.characteristics }.firstOrNull {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            }
            isConnected.value = lamps.values.any { it != null }
        }
    }

    fun startScan(context: Context) {
        val scanner = context.getSystemService(BluetoothManager::class.java).adapter?.bluetoothLeScanner ?: return
        scanFlag = 1
        scanner.startScan(scanCallback)
    }

    fun stopScan(context: Context) {
        scanFlag = 0
        context.getSystemService(BluetoothManager::class.java).adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    fun connect(context: Context, device: BluetoothDevice) {
        connectedName.value = device.name ?: device.address
        lamps[device.connectGatt(context, false, gattCallback)] = null
    }

    /** Writes one frame to every connected lamp; nothing is written while none is connected. */
    fun send(command: Int, vararg values: Int) {
        val frame = byteArrayOf(HEAD.toByte(), command.toByte(), values.size.toByte()) +
                values.map { it.toByte() } + TAIL.toByte()
        for ((gatt, characteristic) in lamps) {
            if (characteristic != null) {
                gatt.writeCharacteristic(characteristic, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            }
        }
    }

    /** Tells the lamps that a drag has ended, so they keep the last value sent. */
    fun sendEndData() = send(CMD_END)

    fun disConnectAll() {
        for (gatt in lamps.keys) {
            gatt.disconnect()
            gatt.close()
        }
        lamps.clear()
        isConnected.value = false
    }

    companion object {
        const val HEAD = 0x7E
        const val TAIL = 0xEF
        const val CMD_POWER = 0x01
        const val CMD_COLOR = 0x02
        const val CMD_GRADIENT = 0x03
        const val CMD_SEGMENT_BRIGHTNESS = 0x04
        const val CMD_MODE = 0x05
        const val CMD_SCENE = 0x06
        const val CMD_SPEED = 0x07
        const val CMD_BRIGHTNESS = 0x08
        const val CMD_MUSIC_MODE = 0x09
        const val CMD_MUSIC_SENSITIVITY = 0x0A
        const val CMD_MIC_LEVEL = 0x0B
        const val CMD_TIME_OPEN = 0x0C
        const val CMD_TIME_CLOSE = 0x0D
        const val CMD_TIMER = 0x0E
        const val CMD_END = 0x0F

        @JvmField
        val instance = BleDeviceUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
