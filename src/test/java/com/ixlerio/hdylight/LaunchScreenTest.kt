/*
 * Each test builds one activity through create, start, post-create, resume and visible. It then
 * runs the main looper until idle, dumps the view tree as text and prints it. The test passes only
 * if every expected label appears in quotes in that dump.
 */
package com.ixlerio.hdylight

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixlerio.hdylight.ui.eave.EaveLampActivity
import com.ixlerio.hdylight.ui.home.HomeActivity
import com.ixlerio.hdylight.ui.lampFullTimerEdit.LampFullTimerEditActivity
import com.ixlerio.hdylight.util.BleDeviceUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches each screen the plain Robolectric way and prints it as text. The home screen
 * is shown with a lamp (the Bluetooth stand-in) answering its scan.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchScreenTest {
    @After
    fun disconnect() = BleDeviceUtil.instance.disConnectAll()

    /**
     * before runs after create and ahead of start. A test can use it to act while the activity is
     * only created.
     */
    private fun show(activityClass: Class<out Activity>, vararg texts: String, before: () -> Unit = {}): String {
        val controller = Robolectric.buildActivity(activityClass).create()
        before()
        val activity = controller.start().postCreate(null).resume().visible().get()
        // Idling lets work posted during the lifecycle, Compose's first frames included, run
        // before the dump.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = ScreenDump.of(activity.window.decorView)
        println("=== ${activityClass.simpleName} screen ===\n$screen")
        // Each text must appear wrapped in quotes in the dump; on failure the whole dump is the
        // assertion message.
        texts.forEach { assertTrue(screen, screen.contains("\"$it\"")) }
        return screen
    }

    @Test
    fun home() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The advertise runs through before, so it answers only the scan callbacks registered
        // during create.
        show(HomeActivity::class.java, "Lamps", "Eave Lamp", "AA:BB:CC:DD:EE:01") { LampStandIn().advertise() }
    }

    @Test
    fun eaveLamp() {
        // The lamp is connected before the screen is built, so the screen can show "Connected".
        LampStandIn.connected()
        show(EaveLampActivity::class.java, "Eave Lamp", "Connected", "Color", "Mode", "Music", "Gradient")
    }

    @Test
    fun timerEdit() {
        // The timer editor is shown with no lamp at all.
        show(LampFullTimerEditActivity::class.java, "Timer edit", "Timer switch", "Duration", "Repeat", "Save information")
    }
}
