package com.ixlerio.hdylight

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.ixlerio.hdylight.ui.lampFullTimerEdit.LampFullTimerEditActivity
import com.ixlerio.hdylight.util.BleDeviceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = QUALIFIERS)
class TimerEditTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeScreens()

    private fun tap(point: Offset) = rule.onRoot().performTouchInput { click(point) }

    @Test
    fun editedTimerIsSavedToTheLamp() {
        val lamp = LampStandIn.connected()
        ActivityScenario.launch(LampFullTimerEditActivity::class.java)
        // The switch is the image at the end of its row: 16 + 361 - 16 - 22 units across.
        tap(Offset(339f, rule.boundsOf("Timer switch").center.y))
        // The first node showing 23 is tapped; the frame below carries 23, 59, 10 from these three
        // taps.
        rule.onAllNodesWithText("23")[0].performClick()
        rule.onNodeWithText("59").performClick()
        rule.onNodeWithText("10").performClick()

        // The colour ring's centre is 151 units below the middle of the "Light" row.
        val light = rule.boundsOf("Light").center.y
        // The press starts 92 units right of x 197, 151 below the Light row, and moves in two
        // steps; it is released 190 right and 480.1 below that row's centre.
        rule.onRoot().performTouchInput {
            down(Offset(197f + 92f, light + 151f))
            moveTo(Offset(197f + 60f, light + 211f))
            moveTo(Offset(197f + 190f, light + 151f + 329.1f))
            up()
        }
        val brightness = rule.onAllNodesWithText("50%")[0].fetchSemanticsNode().boundsInRoot
        // Taps 32 units right of the right edge of the first 50% label.
        tap(Offset(brightness.right + 32f, brightness.center.y))

        // performScrollTo brings each node into view first, since a click has to land on the
        // visible screen.
        rule.onNodeWithText("Breath").performScrollTo().performClick()
        rule.onNodeWithText("Music 2").performScrollTo().performClick()
        rule.onNodeWithText("50%").performScrollTo()
        val volume = rule.boundsOf("50%")
        // This tap is 32 units left of the label, unlike the brightness tap.
        tap(Offset(volume.left - 32f, volume.center.y))
        rule.onNodeWithText("Monday").performScrollTo().performClick()
        rule.onNodeWithText("Wednesday").performClick()

        rule.onNodeWithText("Save information").performClick()
        assertEquals(
            LampStandIn.frame(BleDeviceUtil.CMD_TIMER, 1, 23, 59, 10, 0, 255, 255, 0, 51, 1, 1, 49, 5),
            lamp.lastFrame
        )
    }
}
