/*
 * Checks the lamp screen's time tab under Robolectric. The first test drives the time and week
 * pickers with taps and swipes and compares lamp.lastFrame after each step, so cancelling must
 * leave it empty and each Confirm must send one frame. The second test calls HourDragHandler and
 * MinuteDragHandler directly with an offset ref and a state ref, to check how a drag distance
 * turns into wheel steps and what distance is left over.
 */
package com.ixlerio.hdylight

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.ixlerio.hdylight.component.HourDragHandler
import com.ixlerio.hdylight.component.MinuteDragHandler
import com.ixlerio.hdylight.util.BleDeviceUtil
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = QUALIFIERS)
class TimeTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeScreens()

    /**
     * Swipes straight down by dy from the centre of the text's bounds; a negative dy swipes up.
     */
    private fun drag(text: String, dy: Float) {
        val from = rule.boundsOf(text).center
        rule.onRoot().performTouchInput { swipe(from, Offset(from.x, from.y + dy)) }
    }

    /** Taps the tick box at the end of a weekday's row in the week picker. */
    private fun tapDay(day: String) {
        // Only the y comes from the day label, so the tap lands on that weekday's row at a fixed x
        // of 321.
        rule.onRoot().performTouchInput { click(Offset(321f, rule.boundsOf(day).center.y)) }
    }

    /**
     * One test for the whole tab: a second screen with the time picker in the same JVM keeps
     * Compose from idling under Robolectric.
     */
    @Test
    fun timesAndDaysAreSentOnConfirmOnly() {
        val (lamp, _) = launchEaveLamp()
        rule.openTab(4, "Time")
        // Closing either picker sends and changes nothing.
        rule.onNodeWithText("22:00").performClick()
        drag("22", -120f)
        rule.onNodeWithText("Close").performClick()
        rule.onAllNodesWithText("Repeat")[1].performClick()
        tapDay("Friday")
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("22:00").assertExists()
        rule.onNodeWithText("Friday").assertDoesNotExist()
        assertEquals(emptyList<Int>(), lamp.lastFrame)

        rule.onNodeWithText("07:00").performClick()
        // Together with the next drag, this turns 07:00 into 09:59, as the frame below checks; the
        // minute wheel moves down from 00 and wraps to 59.
        drag("07", -120f)
        drag("00", 60f)
        rule.onNodeWithText("Confirm").performClick()
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_TIME_OPEN, 9, 59, 0), lamp.lastFrame)
        rule.onNodeWithText("09:59").assertExists()

        rule.onAllNodesWithText("Repeat")[0].performClick()
        tapDay("Monday")
        tapDay("Tuesday")
        // The second tap on Tuesday turns it off again, leaving only Monday and Wednesday.
        tapDay("Tuesday")
        tapDay("Wednesday")
        rule.onNodeWithText("Confirm").performClick()
        // Only the last field changes, from 0 to 5, once days are picked; the time stays at 9:59.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_TIME_OPEN, 9, 59, 5), lamp.lastFrame)
        rule.onNodeWithText("Monday Wednesday").assertExists()
    }

    @Test
    fun dragHandlersWrapAndKeepTheLeftoverDistance() {
        // A pressed pointer at the origin, which the handlers receive alongside the drag offset.
        fun change() = PointerInputChange(PointerId(0), 0L, Offset.Zero, true, 0L, Offset.Zero, true, false)
        val hourY = Ref.FloatRef()
        val hour = Ref.ObjectRef<MutableState<Int>>().apply { element = mutableStateOf(0) }
        val hourHandler = HourDragHandler(hourY, hour, Array(24) { "$it" })
        // The asserts fit one step per 43 units: 50 moves hour 0 back to 23 and keeps 50 - 43 = 7;
        // adding -100 gives -93, and one step forward wraps to 0 and leaves -93 + 43 = -50.
        hourHandler(change(), Offset(0f, 50f))
        assertEquals(23, hour.element.value)
        assertEquals(7f, hourY.element)
        hourHandler(change(), Offset(0f, -100f))
        assertEquals(0, hour.element.value)
        assertEquals(-50f, hourY.element)

        val minY = Ref.FloatRef()
        val min = Ref.ObjectRef<MutableState<Int>>().apply { element = mutableStateOf(59) }
        val minuteHandler = MinuteDragHandler(minY, min, Array(60) { "$it" })
        // -43 alone moves nothing; one more unit makes -44, so 59 wraps forward to 0 with -1 left
        // over.
        minuteHandler(change(), Offset(0f, -43f))
        assertEquals(59, min.element.value)
        minuteHandler(change(), Offset(0f, -1f))
        assertEquals(0, min.element.value)
        assertEquals(-1f, minY.element)
    }
}
