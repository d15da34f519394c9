package com.ixlerio.hdylight

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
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
class ModeAndSceneTabsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeScreens()

    @Test
    fun modeTabSendsModeSpeedAndBrightness() {
        val (lamp, _) = launchEaveLamp()
        rule.openTab(1, "Mode")
        rule.onNodeWithText("Flash").performClick()
        // Flash is sent as mode 2 and Rainbow as mode 7; each click overwrites the last frame.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MODE, 2), lamp.lastFrame)
        rule.onNodeWithText("Rainbow").performClick()
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MODE, 7), lamp.lastFrame)

        // The speed bar's plus button sits 10 units after the bar's end, 44 units wide.
        val speed = rule.boundsOf("50%")
        // The plus button starts 10 units after the bar and is 44 wide, so its centre is 10 + 44 /
        // 2 = 32 units past the bar's right edge.
        rule.onRoot().performTouchInput { click(Offset(speed.right + 32f, speed.center.y)) }
        // One plus step raises speed from 50 to 51, and the label follows.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_SPEED, 51), lamp.lastFrame)
        rule.onNodeWithText("51%").assertExists()

        // The brightness bar, at 100%, is dragged 200 units past its left end and clamps to 0.
        rule.dragBar("100%", -200f)
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_BRIGHTNESS, 0), lamp.lastFrame)
    }

    @Test
    fun sceneTabSendsSceneOfTheChosenGroupAndSpeed() {
        val (lamp, _) = launchEaveLamp()
        rule.openTab(3, "Scene")
        rule.onNodeWithText("Party").performClick()
        // A scene frame carries two values: the group (0 here) and the scene within it (Party is
        // 2).
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_SCENE, 0, 2), lamp.lastFrame)

        rule.onNodeWithText("Festival").performClick()
        // Choosing the Festival group replaces the scene list, so Party is gone and Halloween is
        // sent as group 1, scene 1.
        rule.onNodeWithText("Party").assertDoesNotExist()
        rule.onNodeWithText("Halloween").performClick()
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_SCENE, 1, 1), lamp.lastFrame)

        // The scene tab's speed bar, dragged 200 units past its left end from 50%, sends speed 0.
        rule.dragBar("50%", -200f)
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_SPEED, 0), lamp.lastFrame)
    }
}
