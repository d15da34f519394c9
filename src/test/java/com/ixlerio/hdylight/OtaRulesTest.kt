/*
 * Checks WSOTAUtil's firmware rules with images built by OtaFirmware. Connecting, updating and
 * rebooting are refused with one message until an image loads. Each broken image is rejected with
 * the reason load gives. Firmware info exists only after a good load. It also checks the version
 * and mode read from a scan record.
 */
package com.ixlerio.hdylight

import android.bluetooth.BluetoothAdapter
import com.ixlerio.hdylight.util.WSOTAUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtaRulesTest {
    private val commands = listOf(OtaFirmware.command("getAppVer", 0x0100), OtaFirmware.command("frimEncSet", 0x0102))

    @Test
    fun loadChecksTheImageAndCallsWaitForIt() {
        val lamp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02")
        val first = "Please load the firmware first"
        // Before any load, each call returns the same refusal and there is no firmware info.
        assertEquals(first, WSOTAUtil.deviceConnect(LampApplication.context, lamp))
        assertEquals(first, WSOTAUtil.startUpdate(WSOTAUtil.WORK_MODE_NORMAL))
        assertEquals(first, WSOTAUtil.rebootToMode(WSOTAUtil.WORK_MODE_UPDATE, false))
        assertNull(WSOTAUtil.getFrimwareInfo())

        val good = OtaFirmware.image(ByteArray(64) { it.toByte() }, 3, commands)
        // Eleven bytes are below the smallest size load accepts.
        assertEquals("The firmware is null or too small", WSOTAUtil.load(ByteArray(11)))
        val format = "Firmware check error, not OTA firmware format"
        // putU16 writes low bytes first, so size - 6 holds the marker's low byte. Zeroing it
        // breaks the marker.
        assertEquals(format, WSOTAUtil.load(good.copyOf().also { it[it.size - 6] = 0 }))
        // Changing a payload byte leaves the stored forward CRC wrong.
        assertEquals(format, WSOTAUtil.load(good.copyOf().also { it[5] = 99 }))
        // The last byte is the high byte of the backward CRC, so raising it breaks that sum.
        assertEquals(format, WSOTAUtil.load(good.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }))
        // The command given a length of 2 fails the information block check, as does an image
        // built otherwise well on a 62-byte payload.
        val badBlock = listOf(OtaFirmware.command("getAppVer", 0x0100, length = 2))
        assertEquals("OTA firmware information block error", WSOTAUtil.load(OtaFirmware.image(ByteArray(64), 3, badBlock)))
        assertEquals("OTA firmware information block error", WSOTAUtil.load(OtaFirmware.image(ByteArray(62), 3, commands)))
        // A rejected load leaves no firmware info behind.
        assertNull(WSOTAUtil.getFrimwareInfo())

        // load returns null on success.
        assertNull(WSOTAUtil.load(good))
        val info = WSOTAUtil.getFrimwareInfo()
        // Type 0, version 3, product 0x5678 and vendor 0x1234 are the values OtaFirmware.image
        // wrote; 64 is the payload's size.
        assertEquals(listOf(0, 3, 0x5678, 0x1234, 64, true),
            listOf(info.frimType, info.frimVer, info.frimProductId, info.frimVendorId, info.frimSize, info.frimEncrypt))
    }

    @Test
    fun scanRecordGivesVersionsAndMode() {
        // Flags, then manufacturer data of company 0xC0FA: app 0x0102, stack 0x0304, mode 1.
        val record = byteArrayOf(2, 1, 6, 11, 0xff.toByte(), 0xfa.toByte(), 0xc0.toByte(), 2, 1, 4, 3, 1, 0, 0, 0)
        val info = WSOTAUtil.parseScanRecord(null, record)
        assertEquals(listOf(0x0102, 0x0304, 1), listOf(info.appVer, info.stackVer, info.workMode))
        // A record whose manufacturer data is too short gives an appVer of -1.
        val other = WSOTAUtil.parseScanRecord(null, byteArrayOf(2, 1, 6, 3, 0xff.toByte(), 1, 2))
        assertEquals(-1, other.appVer)
    }
}
