package com.ixlerio.hdylight.ui.lamp.viewModel

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.ixlerio.hdylight.LampApplication
import com.ixlerio.hdylight.service.AudioRecordService
import com.ixlerio.hdylight.util.BleDeviceUtil
import com.ixlerio.hdylight.util.MediaPlayerMusicUtil
import com.ixlerio.hdylight.util.PermissionUtil

/**
 * The music tab: 0 the lamp's own music modes, 1 the phone's microphone, 2 the phone's songs.
 */
class MusicViewModel {
    val selectButton = mutableStateOf(0)
    val selectMusicMode = mutableStateOf(0)
    val micValue = mutableStateOf(0)
    val musics = mutableStateListOf<MediaPlayerMusicUtil.Music>()
    val selectSongIndex = mutableStateOf(-1)
    val isPlayMusic = mutableStateOf(false)
    val musicTime = mutableStateOf(0L)
    val musicProgressTime = mutableStateOf(0L)
    val musicProgress = mutableStateOf(0)

    private val player = MediaPlayerMusicUtil.getInstance()
    private val handler = Handler(Looper.getMainLooper())
    private val progressTicker = object : Runnable {
        override fun run() {
            musicTime.value = player.duration.toLong()
            musicProgressTime.value = player.currentPosition.toLong()
            musicProgress.value = if (musicTime.value > 0) (musicProgressTime.value * 100 / musicTime.value).toInt() else 0
            if (isPlayMusic.value) handler.postDelayed(this, 500)
        }
    }

    init {
        // The microphone's level is shown, and sent to the lamp while the microphone tab is on.
        AudioRecordService.onLevel = { level ->
            micValue.value = level
            if (selectButton.value == 1) BleDeviceUtil.instance.send(BleDeviceUtil.CMD_MIC_LEVEL, level)
        }
    }

    fun onChangeSelectButton(index: Int) {
        selectButton.value = index
        if (index == 1 && PermissionUtil.getInstance().isHasMicPermission) requestedMicPermission()
        if (index == 2 && PermissionUtil.getInstance().isHasMusicPermission) requestedMusicPermission()
    }

    /** The microphone may be used: the recording service starts recording. */
    fun requestedMicPermission() {
        LampApplication.context.startService(Intent(LampApplication.context, AudioRecordService::class.java))
    }

    /** The songs may be read: the list shows the phone's songs. */
    fun requestedMusicPermission() {
        musics.clear()
        musics.addAll(player.loadMusics())
    }

    fun onChangeMusicMode(mode: Int) {
        selectMusicMode.value = mode
        BleDeviceUtil.instance.send(BleDeviceUtil.CMD_MUSIC_MODE, mode)
    }

    fun sendSensitivityData(type: String, value: Int) =
        sendOnDragEnd(type, BleDeviceUtil.CMD_MUSIC_SENSITIVITY, value)

    fun playMusic(index: Int) {
        selectSongIndex.value = index
        player.play(musics[index], { playNextMusic() }) { refreshProgress() }
        isPlayMusic.value = true
        refreshProgress()
    }

    /** Shows the song's times now (a seek's too, playing or paused), and every 500 ms while it plays. */
    private fun refreshProgress() {
        handler.removeCallbacks(progressTicker)
        progressTicker.run()
    }

    /** Pauses or resumes the song; with none chosen yet, plays the first. */
    fun onChangePlayState() {
        if (selectSongIndex.value < 0) {
            if (musics.isNotEmpty()) playMusic(0)
            return
        }
        isPlayMusic.value = player.pauseOrResume()
        refreshProgress()
    }

    /** The next song, after the last comes the first. */
    fun playNextMusic() {
        if (musics.isNotEmpty()) playMusic((selectSongIndex.value + 1) % musics.size)
    }

    /** The previous song, before the first comes the last. */
    fun playLastMusic() {
        if (musics.isNotEmpty()) playMusic((selectSongIndex.value - 1 + musics.size) % musics.size)
    }

    /** The page is gone: its ticker, level listener and song stop. */
    fun onDestroy() {
        handler.removeCallbacks(progressTicker)
        AudioRecordService.onLevel = null
        player.stop()
    }
}
