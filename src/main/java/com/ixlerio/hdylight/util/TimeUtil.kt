package com.ixlerio.hdylight.util

object TimeUtil {
    /** Milliseconds as "mm:ss"; minutes past 59 keep counting ("75:00"). */
    fun getTimeMsToString(ms: Int): String {
        val seconds = ms / 1000
        return "%02d:%02d".format(seconds / 60, seconds % 60)
    }
}
