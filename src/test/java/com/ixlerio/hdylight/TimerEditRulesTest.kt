package com.ixlerio.hdylight

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import com.ixlerio.hdylight.ui.lampFullTimerEdit.LampFullTimerEditActivity
import com.ixlerio.hdylight.util.BleDeviceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = QUALIFIERS)
class TimerEditRulesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = BleDeviceUtil.instance.disConnectAll()

    @Test
    fun lightTypeWheelsDaysAndBack() {
        val lamp = LampStandIn.connected()
        val screen = ActivityScenario.launch(LampFullTimerEditActivity::class.java)
        // The scene type shows the scene wheel beside the effect wheel, both starting at Static.
        rule.onNodeWithText("Color ▾").performClick()
        rule.onNodeWithText("Scene").performClick()
        rule.onNodeWithText("Scene ▾").assertExists()
        assertEquals(2, rule.onAllNodesWithText("Static").fetchSemanticsNodes().size)
        // A wheel that does not loop shows nothing before its first item.
        rule.onNodeWithText("Fade").assertDoesNotExist()
        rule.onNodeWithText("Rainbow").assertDoesNotExist()
        // One long drag up turns the hour wheel by the rows it covers (30.7 units each).
        val hour = rule.onAllNodesWithText("00")[0].fetchSemanticsNode().boundsInRoot.center
        rule.onRoot().performTouchInput { swipe(hour, hour.copy(y = hour.y - 120f)) }
        // A day tapped twice is off again.
        rule.onNodeWithText("Friday").performClick()
        rule.onNodeWithText("Friday").performClick()
        rule.onNodeWithText("Save information").performClick()
        assertEquals(0, lamp.lastFrame[lamp.lastFrame.size - 2])
        assertEquals(3, lamp.lastFrame[4])
        assertEquals(2, lamp.lastFrame[7])

        rule.onNodeWithContentDescription("back_icon").performClick()
        screen.onActivity { assertTrue(it.isFinishing) }
    }
}
