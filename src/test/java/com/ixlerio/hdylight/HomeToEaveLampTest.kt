package com.ixlerio.hdylight

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixlerio.hdylight.ui.eave.EaveLampActivity
import com.ixlerio.hdylight.ui.home.HomeActivity
import com.ixlerio.hdylight.util.BleDeviceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = QUALIFIERS)
class HomeToEaveLampTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun disconnect() = BleDeviceUtil.instance.disConnectAll()

    @Test
    fun pickLampThenDriveItFromTheColourTab() {
        // Without these permissions the home screen has no scan for the lamp to answer.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val lamp = LampStandIn()
        val home = ActivityScenario.launch(HomeActivity::class.java)
        // advertise reaches only scan callbacks that are already registered, so it must come after
        // the home screen is launched.
        lamp.advertise()
        rule.onNodeWithText("AA:BB:CC:DD:EE:01").assertExists()
        rule.onNodeWithText("Eave Lamp").performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(EaveLampActivity::class.java.name, next.component?.className)
        home.onActivity { assertTrue(it.isFinishing) }
        home.close()
        // The started intent is launched by hand after home is closed, so only one screen is open.
        val screen = ActivityScenario.launch<EaveLampActivity>(next)
        // Accepting after launch answers the GATT that the app opened, which is the device's
        // newest, and marks it connected.
        lamp.acceptConnection()
        rule.onNodeWithText("Connected").assertExists()

        rule.onNodeWithContentDescription("light_open_icon").performClick()
        // The power command carries one value: HEAD, CMD_POWER, 1, 0, TAIL.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_POWER, 0), lamp.lastFrame)

        // Drag the flag from the ring's right-hand point (centre 197, 431) round to 60 degrees,
        // far out so that the angle is exact: pure yellow.
        rule.onRoot().performTouchInput {
            // The press starts 92 units right of the ring's centre, on the flag at the ring's
            // right-hand point.
            down(at(197f + 92f, 431f))
            moveTo(at(197f + 60f, 431f + 60f))
            // The final offset (190, 329.1) has a ratio of 329.1 / 190 ≈ 1.732, which is tan 60°.
            // Going far outside the ring keeps the rounding of the angle from shifting the colour.
            moveTo(at(197f + 190f, 431f + 329.1f))
        }
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_COLOR, 255, 255, 0), lamp.lastFrame)
        rule.onRoot().performTouchInput { up() }
        // Lifting the finger sends CMD_END with no values, so its count byte is 0.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_END), lamp.lastFrame)

        // The tap lands, in layout units, on the control that sends CMD_GRADIENT with value 1.
        rule.tapAt(345f, 591f)
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_GRADIENT, 1), lamp.lastFrame)

        // Select the middle segment, then drag the brightness bar down to its bottom.
        rule.tapAt(197.5f, 771.5f)
        // The swipe ends at 900, past the bar's bottom, so brightness clamps to 0. The frame names
        // segment 1, the middle one selected just before.
        rule.onRoot().performTouchInput { swipe(at(347f, 680f), at(347f, 900f)) }
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_SEGMENT_BRIGHTNESS, 1, 0), lamp.lastFrame)
        rule.onNodeWithText("0").assertExists()
        screen.close()
    }
}
