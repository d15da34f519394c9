/*
 * Robolectric checks of the eave-lamp screen. Its tabs replace one another's pages. Its settings
 * and back buttons start the next screen and drop the lamp. Nothing is written before the lamp
 * offers a characteristic. launchEaveLamp gives each screen a connected LampStandIn, and the
 * @After step closes those screens and disconnects every lamp.
 */
package com.ixlerio.hdylight

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixlerio.hdylight.ui.floorLamp.FloorLampViewModel
import com.ixlerio.hdylight.ui.home.HomeActivity
import com.ixlerio.hdylight.ui.setting.SettingActivity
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
class EaveLampRulesTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun close() = closeScreens()

    @Test
    fun tabsSwitchPages() {
        launchEaveLamp()
        rule.onNodeWithText("Gradient").assertExists()
        // The tab row scrolls, so openTab scrolls index 1 into view before clicking. Each switch
        // is proven by the new page's text appearing and the old page's text being gone.
        rule.openTab(1, "Mode")
        rule.onNodeWithText("Rainbow").assertExists()
        rule.onNodeWithText("Gradient").assertDoesNotExist()
        rule.openTab(4, "Time")
        rule.onNodeWithText("Timed on").assertExists()
        rule.onNodeWithText("Rainbow").assertDoesNotExist()
    }

    @Test
    fun settingsOpensAndBackGoesHomeDisconnected() {
        val (lamp, screen) = launchEaveLamp()
        rule.onNodeWithContentDescription("setting_bt").performClick()
        // nextStartedActivity removes each intent it returns, so the check after the back tap sees
        // only the intent that tap started.
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        rule.onNodeWithContentDescription("back_icon").performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        screen.onActivity { assertTrue(it.isFinishing) }
        // The newest GATT on the device is the one the screen connected with; back must close it
        // and leave the shared connected state false.
        assertTrue(shadowOf(shadowOf(lamp.device).bluetoothGatts.last()).isClosed)
        assertEquals(false, BleDeviceUtil.instance.isConnected.value)
    }

    @Test
    fun nothingIsSentBeforeTheLampOffersItsCharacteristic() {
        // connect is called but acceptConnection is not, so no service is discovered; lastFrame
        // reads as empty when no bytes were ever written.
        val lamp = LampStandIn()
        BleDeviceUtil.instance.connect(app, lamp.device)
        FloorLampViewModel().onChangeOpenState()
        assertEquals(emptyList<Int>(), lamp.lastFrame)
    }
}
