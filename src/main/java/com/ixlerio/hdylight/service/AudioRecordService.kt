package com.ixlerio.hdylight.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.ixlerio.hdylight.util.PermissionUtil
import kotlin.math.abs

/**
 * Records the microphone while it runs and publishes the sound level (0..100) of each buffer to
 * onLevel on the main thread. Recording starts once the microphone permission is granted.
 */
class AudioRecordService : Service() {
    @Volatile
    private var recording = false
    private var thread: Thread? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (thread == null && PermissionUtil.getInstance().isHasMicPermission) {
            recording = true
            thread = Thread { record() }.apply { start() }
        }
        return START_NOT_STICKY
    }

    @SuppressLint("MissingPermission")
    private fun record() {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
        )
        val buffer = ShortArray(bufferSize / 2)
        var lastLevel = -1
        audioRecord.startRecording()
        while (recording) {
            val read = audioRecord.read(buffer, 0, buffer.size)
            if (read > 0) {
                // The level is the loudest sample of the buffer, as a share of full scale.
                var peak = 0
                for (i in 0 until read) peak = maxOf(peak, abs(buffer[i].toInt()))
                val level = minOf(100, peak * 100 / Short.MAX_VALUE)
                if (level != lastLevel) mainHandler.post { onLevel?.invoke(level) }
                lastLevel = level
            }
        }
        audioRecord.stop()
        audioRecord.release()
    }

    override fun onDestroy() {
        recording = false
        thread?.join()
        thread = null
        super.onDestroy()
    }

    companion object {
        private const val SAMPLE_RATE = 8000

        /** Receives each level on the main thread while a screen listens. */
        var onLevel: ((Int) -> Unit)? = null
    }
}
