package com.ixlerio.hdylight

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.ui.eave.EaveLampActivity
import com.ixlerio.hdylight.util.BleDeviceUtil

/**
 * Tests run the screens 393 dp wide (QUALIFIERS), where one design unit is one dp, so places are
 * given in the layouts' own units, measured from below the status bar.
 */
const val QUALIFIERS = "w393dp-h1000dp-mdpi"

fun at(x: Float, y: Float): Offset {
    val px = ResizeUtil.instance.getDpToPx(1f)
    return Offset(x * px, (y + ResizeUtil.instance.statusBarHeight.value) * px)
}

fun ComposeTestRule.tapAt(x: Float, y: Float) = onRoot().performTouchInput { click(at(x, y)) }

private val scenarios = ArrayList<ActivityScenario<*>>()

/** The eave-lamp screen opened with a connected lamp. */
fun launchEaveLamp(): Pair<LampStandIn, ActivityScenario<EaveLampActivity>> =
    LampStandIn.connected() to ActivityScenario.launch(EaveLampActivity::class.java).also { scenarios.add(it) }

/** After each test: the screens close (a screen left open keeps Compose busy) and the lamps go. */
fun closeScreens() {
    scenarios.forEach { it.close() }
    scenarios.clear()
    BleDeviceUtil.instance.disConnectAll()
}

/** Bounds of the node with this text, in root pixels. */
fun ComposeTestRule.boundsOf(text: String) = onNodeWithText(text).fetchSemanticsNode().boundsInRoot

/** Drags a bar, found by its percentage text, from its middle by dx beyond its ends. */
fun ComposeTestRule.dragBar(percentText: String, dx: Float) {
    val bar = boundsOf(percentText)
    val end = if (dx < 0) bar.left + dx else bar.right + dx
    onRoot().performTouchInput { swipe(bar.center, Offset(end, bar.center.y)) }
}

/** Opens a tab of the eave-lamp screen; the tab row scrolls, so it is brought into view first. */
fun ComposeTestRule.openTab(index: Int, label: String) {
    onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(index)
    onNodeWithText(label).performClick()
}
