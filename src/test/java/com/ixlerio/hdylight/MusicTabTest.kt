/*
 * Checks the music tab of the eave-lamp screen against Robolectric's fakes. Mode buttons and the
 * sensitivity bar are checked by the frames they send. The microphone is fed a fixed sample, so
 * its shown and sent level is known. The song list comes from a two-row content provider, and each
 * created media player shadow is kept. Every test starts through launchEaveLamp, and the @After
 * step stops MediaPlayerMusicUtil as well, so no song outlives a test.
 */
package com.ixlerio.hdylight

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.ixlerio.hdylight.service.AudioRecordService
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.MediaPlayerMusicUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The phone's song library: two songs. */
class SongsProvider : ContentProvider() {
    /**
     * Returning true is what lets the provider be set up and queried.
     */
    override fun onCreate() = true
    /**
     * Every query gets the same two rows, whatever its uri, selection or sort. MatrixCursor
     * requires each row's length to match the projection, so the query must ask for exactly four
     * columns, filled in order by id, title, artist and album.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply {
            addRow(arrayOf<Any>(1L, "Song A", "Artist A", "Album A"))
            addRow(arrayOf<Any>(2L, "Song B", "Artist B", "Album B"))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = QUALIFIERS)
class MusicTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun stop() {
        closeScreens()
        // The music player is a shared instance, so it is stopped here as well as by closing the
        // screens.
        MediaPlayerMusicUtil.instance.stop()
    }

    @Test
    fun musicModesAndSensitivityAreSent() {
        val (lamp, _) = launchEaveLamp()
        rule.openTab(2, "Music")
        rule.onNodeWithText("Rhythm").performClick()
        // Rhythm is sent as music mode 1 and Roll 1 as music mode 4.
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MUSIC_MODE, 1), lamp.lastFrame)
        rule.onNodeWithText("Roll 1").performClick()
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MUSIC_MODE, 4), lamp.lastFrame)
        // Sensitivity, at 50%, dragged 200 units past its right end clamps to 100.
        rule.dragBar("50%", 200f)
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MUSIC_SENSITIVITY, 100), lamp.lastFrame)
    }

    /** The microphone's every sample, half of full scale at first. */
    private var sample: Short = 16384

    /**
     * Every read fills the whole requested range with the current sample and reports it all read.
     * This makes the measured level follow the sample field; changing that field changes what
     * later reads return.
     */
    private fun feedMicrophone() = ShadowAudioRecord.setSourceProvider {
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                data.fill(sample, offset, offset + size)
                return size
            }
        }
    }

    @Test
    fun microphoneLevelIsShownAndSent() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        feedMicrophone()
        val (lamp, _) = launchEaveLamp()
        rule.openTab(2, "Music")
        rule.onNodeWithText("Mobile phone microphone").performClick()
        // The system starts the service the page asked for.
        assertEquals(AudioRecordService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // The app only asks for the service, and Robolectric does not run it, so the test builds
        // and starts it.
        val service = Robolectric.buildService(AudioRecordService::class.java).create().startCommand(0, 1)
        // listen gives background work about a second of real time, in 100 steps of 10 ms. After
        // each step it runs whatever was posted to the main looper, so level updates reach the
        // screen and the lamp.
        fun listen() = repeat(100) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        listen()
        // A sample of 16384 is half of full scale (32768), shown and sent as 50.
        rule.onNodeWithText("50").assertExists()
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MIC_LEVEL, 50), lamp.lastFrame)

        // Once the music tab is left, the microphone no longer drives the lamp.
        rule.openTab(1, "Mode")
        rule.onNodeWithText("Fade").performClick()
        // The sample is halved only after Fade is sent as mode 3. The last frame staying on that
        // mode shows no level frame followed.
        sample = 8192
        listen()
        assertEquals(LampStandIn.frame(BleDeviceUtil.CMD_MODE, 3), lamp.lastFrame)
        service.destroy()
    }

    @Test
    fun microphoneStaysOffWithoutPermission() {
        feedMicrophone()
        val (lamp, _) = launchEaveLamp()
        rule.openTab(2, "Music")
        rule.onNodeWithText("Mobile phone microphone").performClick()
        val service = Robolectric.buildService(AudioRecordService::class.java).create().startCommand(0, 1)
        // Without RECORD_AUDIO the level stays 0. An empty lastFrame means nothing at all was
        // written to the lamp.
        rule.waitForIdle()
        rule.onNodeWithText("0").assertExists()
        assertEquals(emptyList<Int>(), lamp.lastFrame)
        service.destroy()
    }

    @Test
    fun songsAreListedPlayedSkippedAndSought() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        Robolectric.setupContentProvider(SongsProvider::class.java, "media")
        // Every source reports 240000 ms, which is shown as 04:00.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(240000, 0) }
        val players = ArrayList<ShadowMediaPlayer>()
        // Each new player's shadow is kept, so lastSource reads the uri of the newest player.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        fun lastSource() = players.last().sourceUri.toString()
        launchEaveLamp()
        rule.openTab(2, "Music")
        // The first "Music" node is the tab itself; the second opens the song list.
        rule.onAllNodesWithText("Music")[1].performClick()
        rule.onNodeWithText("Artist B-Album B").assertExists()
        rule.onNodeWithText("Song A").performClick()
        rule.onNodeWithText("04:00").assertExists()
        // The progress follows the playing song from here on, so the test clock stops.
        rule.mainClock.autoAdvance = false

        // The player panel: its time row starts 16 units in; controls sit in a row 64 units down.
        val time = rule.boundsOf("00:00")
        // The panel's origin is taken back from the 00:00 label. It sits 16 units from the panel's
        // left, and its centre is 14 units below the panel's top.
        val left = time.left - 16f
        val top = time.center.y - 14f
        fun tap(x: Float, y: Float) = rule.onRoot().performTouchInput { click(Offset(left + x, top + y)) }
        // With the clock stopped, what the page's state says is shown on the next frame.
        fun showFrame() {
            // Pending snapshot writes are applied first, so the next frame recomposes with them.
            Snapshot.sendApplyNotifications()
            rule.mainClock.advanceTimeByFrame()
        }
        // Paused, a seek shows its elapsed time.
        tap(171f, 84f)
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.last().state)
        // The seek bar starts 16 units in and is 309 wide, so a tap a quarter along seeks to 0.25
        // × 240000 = 60000 ms, shown as 01:00.
        tap(16f + 309f * 0.25f, 38f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60000, MediaPlayerMusicUtil.instance.currentPosition)
        showFrame()
        rule.onNodeWithText("01:00").assertExists()
        // With two songs, the control at 234 moves from song 1 to 2 and then wraps to 1. The
        // control at 104 wraps back from 1 to 2.
        tap(234f, 84f)
        assertEquals("content://media/external/audio/media/2", lastSource())
        tap(234f, 84f)
        assertEquals("content://media/external/audio/media/1", lastSource())
        tap(104f, 84f)
        assertEquals("content://media/external/audio/media/2", lastSource())

        // Leaving the tab stops the song, and nothing of the page stays scheduled.
        rule.openTab(1, "Mode")
        showFrame()
        // Leaving the tab releases the player, so its shadow ends in END.
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A next task time of zero after a second of idling means nothing is left queued on the
        // main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
