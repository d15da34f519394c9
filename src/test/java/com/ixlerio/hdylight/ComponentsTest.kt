/*
 * Robolectric tests of shared Compose components: the privacy dialog's links and answers in
 * English and Chinese, how the sync and week pickers hide and commit, the progress bar's drag and
 * step taps, and the ring picker's colour at a fixed angle. Each test sets its own content on the
 * compose rule and taps in root coordinates. After every test all lamp connections are dropped, so
 * the shared BleDeviceUtil keeps no lamp into the next test.
 */
package com.ixlerio.hdylight

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.ixlerio.hdylight.component.PrivacyPolicyDialog
import com.ixlerio.hdylight.component.ProgressButtonBar
import com.ixlerio.hdylight.component.RingIlluminationPicker
import com.ixlerio.hdylight.component.SyncPickerDialog
import com.ixlerio.hdylight.component.WeekPickerDialog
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
class ComponentsTest {
    @get:Rule
    val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * BleDeviceUtil.instance lives for the whole process, so a lamp connected in one test would
     * still get frames in the next.
     */
    @After
    fun disconnect() = BleDeviceUtil.instance.disConnectAll()

    /**
     * Clicks a point in root coordinates, for places that have no text to find.
     */
    private fun tap(x: Float, y: Float) = rule.onRoot().performTouchInput { click(Offset(x, y)) }

    /**
     * Returns the list the dialog's callbacks add to, so a test can check which answers came and
     * in what order.
     */
    private fun privacyDialog(): MutableList<String> {
        val calls = ArrayList<String>()
        rule.setContent { PrivacyPolicyDialog(onAgree = { calls.add("agree") }, onRefuse = { calls.add("refuse") }) }
        return calls
    }

    /**
     * Takes the next started activity and checks that it is a view intent. If the click started
     * nothing, the intent is null and the test fails here.
     */
    private fun openedUrl(): String {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun privacyPolicyInEnglishOpensDocumentsAndAnswers() {
        val calls = privacyDialog()
        rule.onNodeWithText("Privacy Policy & User Agreement").assertExists()
        rule.onNodeWithText("Privacy Policy").performClick()
        assertEquals("http://agreements.example/agreement/PrivacyPolicy.html?type=giantHome_en", openedUrl())
        rule.onNodeWithText("User Agreement").performClick()
        assertEquals("http://agreements.example/agreement/UserAgreement.html?type=giantHome_en", openedUrl())
        rule.onNodeWithText("Refuse").performClick()
        rule.onNodeWithText("Agree").performClick()
        // The list keeps click order, and Agree must still be on screen after Refuse.
        assertEquals(listOf("refuse", "agree"), calls)
    }

    /**
     * Method qualifiers replace the class's, so QUALIFIERS is repeated with zh in front and only
     * the language changes.
     */
    @Test
    @Config(qualifiers = "zh-$QUALIFIERS")
    fun privacyPolicyInChinese() {
        privacyDialog()
        rule.onNodeWithText("隐私政策与用户协议").assertExists()
        rule.onNodeWithText("用户协议").performClick()
        assertEquals("http://agreements.example/agreement/UserAgreement.html?type=giantHome_zh", openedUrl())
    }

    @Test
    fun syncPickerHidesOnCloseScrimAndConfirm() {
        val isShow = mutableStateOf(true)
        var confirmed = 0
        // The dialog is composed only while isShow is true, so each way of closing is checked by
        // the flag falling to false.
        rule.setContent { if (isShow.value) SyncPickerDialog(isShow) { confirmed++ } }
        rule.onNodeWithText("Close").performClick()
        assertEquals(false, isShow.value)
        // runOnIdle sets the flag on the idle UI thread, so the dialog is back before the next
        // gesture.
        rule.runOnIdle { isShow.value = true }
        // A tap at (5, 5) lands on the scrim outside the dialog.
        tap(5f, 5f)
        assertEquals(false, isShow.value)
        rule.runOnIdle { isShow.value = true }
        rule.onNodeWithText("Confirm").performClick()
        assertEquals(false, isShow.value)
        // Only Confirm runs the callback; Close and the scrim add nothing.
        assertEquals(1, confirmed)
    }

    @Test
    fun weekPickerCommitsItsDraftOnlyOnConfirm() {
        // Mask 1 is Monday alone.
        val mask = mutableStateOf(1)
        val isShow = mutableStateOf(true)
        var confirmed = 0
        rule.setContent { if (isShow.value) WeekPickerDialog(mask, isShow) { confirmed++ } }
        // Each day is tapped at x 321, on the same row as its label.
        fun tapDay(day: String) = tap(321f, rule.boundsOf(day).center.y)
        tapDay("Sunday")
        rule.onNodeWithText("Close").performClick()
        // Close throws away the Sunday draft, so the mask stays 1.
        assertEquals(1, mask.value)
        rule.runOnIdle { isShow.value = true }
        tapDay("Sunday")
        tapDay("Monday")
        rule.onNodeWithText("Confirm").performClick()
        // The reopened draft starts again from 1. Sunday on (bit 6, 64) and Monday off leave 64.
        assertEquals(64, mask.value)
        assertEquals(1, confirmed)
    }

    @Test
    fun progressBarsDragWithinRangeAndStep() {
        val reports = ArrayList<String>()
        // Each report is kept as "type value" text, so order and kind can be checked.
        rule.setContent { ProgressButtonBar(isShowButton = true, width = 328f, onProgress = { type, value -> reports.add("$type $value") }) }
        // The bar is found by its label, which starts at 50%.
        val bar = rule.boundsOf("50%")
        // A swipe far past the right end must stop at 100, with onDrag reports followed by one
        // onDragEnd.
        rule.onRoot().performTouchInput { swipe(bar.center, Offset(bar.right + 300f, bar.center.y)) }
        assertEquals("onDragEnd 100", reports.last())
        assertTrue(reports.dropLast(1).all { it.startsWith("onDrag ") })
        reports.clear()
        // Taps 32 px outside each end hit the step buttons. One press up stays at 100, and two
        // presses down give 99 and 98, each reported as onDragEnd.
        tap(bar.right + 32f, bar.center.y)
        tap(bar.left - 32f, bar.center.y)
        tap(bar.left - 32f, bar.center.y)
        assertEquals(listOf("onDragEnd 100", "onDragEnd 99", "onDragEnd 98"), reports)

        // A swipe far past the left end stops at 0.
        rule.onRoot().performTouchInput { swipe(bar.center, Offset(bar.left - 300f, bar.center.y)) }
        assertEquals("onDragEnd 0", reports.last())

        // A slow drag past the touch slop: 40 % of the bar in steps of under 1 % each.
        rule.onRoot().performTouchInput {
            // The value starts at 0 and ends at 40. So the bar adds the distance dragged after the
            // slop to its value rather than jumping to the touch point, and 80 moves of half a
            // percent each must add up rather than round away.
            down(bar.center)
            moveBy(Offset(viewConfiguration.touchSlop, 0f))
            repeat(80) { moveBy(Offset(bar.width / 200, 0f)) }
            up()
        }
        assertEquals("onDragEnd 40", reports.last())
    }

    /** Drags to far below the ring's centre (115, 115): angle 90 + 180. */
    private fun ringAt270(colors: List<Color>?): Pair<Int, Color> {
        // Starts red, so a changed value shows the ring really set it.
        val color = mutableStateOf(Color.Red)
        // -1 marks that onColor never ran.
        var angle = -1
        rule.setContent {
            // With null colours the picker uses its own defaults.
            if (colors == null) RingIlluminationPicker(color = color, onColor = { angle = it })
            else RingIlluminationPicker(colors = colors, color = color, onColor = { angle = it })
        }
        // Starts 92 px right of the centre and ends 400 px straight below it.
        rule.onRoot().performTouchInput { swipe(Offset(115f + 92f, 115f), Offset(115f, 115f + 400f)) }
        // The range allows the angle to round down to 269.
        assertTrue("angle $angle", angle in 269..270)
        return angle to color.value
    }

    @Test
    fun yellowWhiteRingSetsTheColourAndDragEndTellsTheLamp() {
        val lamp = LampStandIn.connected()
        // With the default colours, this point gives (255, 255, 128).
        assertEquals(Color(255, 255, 128), ringAt270(null).second)
        // After the drag ends, CMD_END must be the last frame the connected lamp received.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_END), lamp.lastFrame)
    }

    @Test
    fun yellowBlackRing() {
        // The expected 127 per lit channel is halfway between yellow's 255 and black's 0.
        assertEquals(Color(127, 127, 0), ringAt270(listOf(Color.Yellow, Color.Black, Color.Yellow)).second)
    }

    @Test
    fun greyRing() {
        assertEquals(Color(127, 127, 127), ringAt270(listOf(Color.White, Color.Black, Color.White)).second)
    }
}
