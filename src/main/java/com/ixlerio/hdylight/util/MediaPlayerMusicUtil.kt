/*
 * Reads the phone's music library into Music entries and plays one song at a time through a single
 * MediaPlayer, which each play replaces. player is null until the first play and again after stop.
 * While it is null, duration and currentPosition give 0, pauseOrResume gives false, and seekTo
 * does nothing. Callers share one instance through the companion.
 */
package com.ixlerio.hdylight.util

import android.content.ContentUris
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import com.ixlerio.hdylight.LampApplication

/**
 * Lists the phone's songs and plays them one at a time.
 */
class MediaPlayerMusicUtil {
    class Music(val title: String, val artist: String, val album: String, val uri: Uri)

    private var player: MediaPlayer? = null

    val duration: Int
        get() = player?.duration ?: 0

    val currentPosition: Int
        get() = player?.currentPosition ?: 0

    /**
     * Reads the id, title, artist and album of audio rows whose IS_MUSIC is not 0, sorted by
     * title. A missing text becomes empty, and a null cursor gives an empty list.
     */
    fun loadMusics(): List<Music> {
        val musics = ArrayList<Music>()
        val projection = arrayOf(
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM
        )
        LampApplication.context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Audio.Media.IS_MUSIC + " != ?", arrayOf("0"), MediaStore.Audio.Media.TITLE
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The content URI is built from the row id in column 0, the projection's first
                // entry.
                val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                musics.add(Music(cursor.getString(1) ?: "", cursor.getString(2) ?: "", cursor.getString(3) ?: "", uri))
            }
        }
        return musics
    }

    /** Stops the current song and plays this one from its start; onSeekComplete follows each seek. */
    fun play(music: Music, onCompletion: () -> Unit, onSeekComplete: () -> Unit) {
        // The previous player is released first, so two songs never play at once.
        stop()
        player = MediaPlayer().apply {
            setDataSource(LampApplication.context, music.uri)
            setOnCompletionListener { onCompletion() }
            setOnSeekCompleteListener { onSeekComplete() }
            // prepare blocks the calling thread until the source is ready and throws if it can't
            // be read.
            prepare()
            start()
        }
    }

    /** Pauses a playing song or resumes a paused one; returns whether it now plays. */
    fun pauseOrResume(): Boolean {
        val player = player ?: return false
        if (player.isPlaying) player.pause() else player.start()
        // isPlaying is read after the toggle, so the result is the new state.
        return player.isPlaying
    }

    fun seekTo(ms: Int) {
        player?.seekTo(ms)
    }

    fun stop() {
        player?.release()
        player = null
    }

    companion object {
        @JvmField
        val instance = MediaPlayerMusicUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
