package com.ixlerio.hdylight

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import com.ixlerio.hdylight.util.WSOTAUtil
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A lamp in update mode, played through Robolectric's GATT shadow: it answers each command written
 * to its control characteristic with a notification, keeps the firmware bytes written to its data
 * characteristic and reports the update done once it has them all. Like a real device it answers
 * a little later, on its own thread.
 */
class OtaLampStandIn(private val gatt: BluetoothGatt, private val firmwareSize: Int) : BluetoothGattCallback() {
    /**
     * Expands a 16-bit short id onto the Bluetooth base UUID, so "fab1" gives
     * 0000fab1-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    private val library = shadowOf(gatt).gattCallback
    /**
     * One thread runs the delayed replies one at a time in the order they were scheduled, off the
     * test thread, so the library receives its callbacks asynchronously.
     */
    private val lamp = Executors.newSingleThreadScheduledExecutor()
    private val control = BluetoothGattCharacteristic(uuid("fab1"), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0)
    private val data = BluetoothGattCharacteristic(uuid("fab2"), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0)
    /**
     * Notifications go out on this characteristic, which carries the 2902 client configuration
     * descriptor so it can be subscribed to.
     */
    private val report = BluetoothGattCharacteristic(uuid("fab3"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
        addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    /**
     * Each data-characteristic write is appended here in arrival order; the test compares the
     * result with the payload once the update ends.
     */
    val received = ByteArrayOutputStream()

    init {
        val service = BluetoothGattService(uuid("fab0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        listOf(control, data, report).forEach { service.addCharacteristic(it) }
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(report)
        shadowOf(gatt).setGattCallback(this)
    }

    /**
     * Each reply is scheduled 20 ms ahead on lamp; the returned future is not used.
     */
    private fun later(action: () -> Unit) = lamp.schedule(action, 20, TimeUnit.MILLISECONDS)

    /**
     * Each Int keeps only its low 8 bits, so 0xd9 becomes the byte -39; the value is set on report
     * before the library is told it changed.
     */
    private fun notify(vararg bytes: Int) {
        report.value = ByteArray(bytes.size) { bytes[it].toByte() }
        library.onCharacteristicChanged(gatt, report)
    }

    /**
     * Connection changes pass through at once, without the delay.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
        library.onConnectionStateChange(gatt, status, newState)

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        later { library.onMtuChanged(gatt, mtu, status) }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        later { library.onServicesDiscovered(gatt, status) }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        later { library.onDescriptorWrite(gatt, descriptor, status) }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        // The value is copied now because the reply runs 20 ms later, and by then the same
        // characteristic object may hold the bytes of a later write.
        val value = characteristic.value.copyOf()
        later {
            library.onCharacteristicWrite(gatt, characteristic, status)
            // Identity, not equality, picks out the data characteristic; every other write is
            // treated as a control command.
            if (characteristic === data) {
                received.write(value)
                // Once the collected bytes reach firmwareSize, here 1024, one fixed notification
                // follows; each further data write would send it again.
                if (received.size() >= firmwareSize) notify(0x07, 0xd9, 8, 0)
            } else {
                // The first two bytes form a little-endian opcode, so bytes 0x00 then 0x01 give
                // 0x0100; a write shorter than two bytes throws inside the scheduled task.
                val op = (value[0].toInt() and 0xFF) or ((value[1].toInt() and 0xFF) shl 8)
                // Opcodes not listed get no reply.
                when (op) {
                    0x0100 -> notify(0x01, 0x01, 0, 0, 0, 0, 1, 0)   // app version 1
                    0x0102 -> notify(0x03, 0x01, 0, 0, 1, 0, 2, 0)   // stack version 2
                    0x0104 -> notify(0x05, 0x01, 1, 0)              // update mode
                    // Infix and binds looser than +, so 0x0106 gives 0x107 and 0xFF = 0x07; like
                    // the three lines above, the reply starts with the low byte of the opcode plus
                    // one.
                    0x0106, 0x0108, 0x010A -> notify(op + 1 and 0xFF, 0x01, 0, 0, 0, 0)
                }
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class OtaUpdateTest {
    /**
     * Polls every 20 ms for up to 20 s and idles the main looper each round so callbacks posted to
     * the main thread run; on timeout, check throws IllegalStateException with "no " plus what.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun firmwareIsLoadedSentAndReported() {
        val events = ArrayList<String>()
        var found: BluetoothDevice? = null
        // Records the connect, info, progress and failure callbacks as text in events, and keeps
        // the scanned device in found.
        WSOTAUtil.setEventCallback(object : WSOTAUtil.EventCallback {
            override fun otaDeviceScanCallback(info: WSOTAUtil.DeviceInfo, device: BluetoothDevice, rssi: Int) { found = device }
            override fun otaBeaconSuccessCallback() {}
            override fun otaBeaconFailCallback(errMsg: String, errCode: Int) {}
            override fun otaConnectFailCallback(errMsg: String, errCode: Int) { events.add("connect failed: $errMsg") }
            override fun otaConnectSuccessCallback(info: WSOTAUtil.DeviceInfo) { events.add("connected app ${info.appVer} mode ${info.workMode}") }
            override fun otaDeviceInfoUpdateCallback(info: WSOTAUtil.DeviceInfo) { events.add("info mode ${info.workMode}") }
            override fun otaDisconnect(msg: String) {}
            override fun otaModeSetSuccessCallback() {}
            override fun otaModeSetFailCallback(errMsg: String) {}
            override fun otaUpdateProgressCallback(allSize: Int, nowSize: Int) { events.add("progress $nowSize/$allSize") }
            override fun otaUpdateFailCallback(errMsg: String) { events.add("update failed: $errMsg") }
            override fun otaRegValueCallback(errMsg: String?, addr: Int, v: Int, byteSelect: Int, write: Int) {}
        })
        // Holds 1024 bytes, each the low byte of its index times 7; index 40 gives 280, stored as
        // 24.
        val payload = ByteArray(1024) { (it * 7).toByte() }
        val commands = listOf(
            OtaFirmware.command("getAppVer", 0x0100), OtaFirmware.command("getStckVer", 0x0102),
            OtaFirmware.command("getMode", 0x0104), OtaFirmware.command("frimUpdReq", 0x0106),
            OtaFirmware.command("frimUpdInf", 0x0108), OtaFirmware.command("rbNormal", 0x010A)
        )
        // A successful load is expected to return null, and the firmware version read back must be
        // the 2 passed to image.
        assertEquals(null, WSOTAUtil.load(OtaFirmware.image(payload, 2, commands)))
        assertEquals(2, WSOTAUtil.getFrimwareInfo().frimVer)

        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        WSOTAUtil.scanStart()
        val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03").also { shadowOf(it).setName("Eave Lamp") }
        // The platform parses the raw advertising bytes; the test expects the library to accept
        // the device from them and pass it to otaDeviceScanCallback.
        val record = ScanRecord.parseFromBytes(byteArrayOf(11, 0xff.toByte(), 0xfa.toByte(), 0xc0.toByte(), 1, 0, 2, 0, 1, 0, 0, 0))
        // Delivers the result to every scan callback the shadow scanner holds, including the one
        // scanStart registered.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, ScanResult(device, record, -40, 0L)) }
        assertEquals(device, found)
        WSOTAUtil.scanStop()

        assertEquals(null, WSOTAUtil.deviceConnect(LampApplication.context, device))
        waitFor("connection") { shadowOf(device).bluetoothGatts.isNotEmpty() }
        val lamp = OtaLampStandIn(shadowOf(device).bluetoothGatts.last(), payload.size)
        // The link comes up; the shadow then reports the library's own disconnect back to it too.
        shadowOf(device).bluetoothGatts.last().connect()
        waitFor("connect callback") { events.isNotEmpty() }
        assertEquals("connected app 1 mode 1", events.last())

        // startUpdate is also expected to return null when it accepts the request.
        assertEquals(null, WSOTAUtil.startUpdate(WSOTAUtil.WORK_MODE_NORMAL))
        // Done, the lamp reboots to normal mode and the library drops the link.
        waitFor("end of the update") { events.last() == "info mode 0" }
        // The event just before the final info is the last progress report, with all 1024 bytes
        // sent.
        assertEquals("progress 1024/1024", events[events.size - 2])
        // This also checks order, because the bytes must arrive as they appear in the payload.
        assertArrayEquals(payload, lamp.received.toByteArray())
        // events[1], right after the connect event, is the first progress report at zero.
        assertEquals("progress 0/1024", events[1])
        WSOTAUtil.deviceDisconnect()
    }
}
