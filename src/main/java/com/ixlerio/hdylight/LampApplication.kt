package com.ixlerio.hdylight

import android.app.Application
import android.content.Context
import com.ixlerio.hdylight.util.WSOTAUtil

/**
 * Holds the application context for the singletons that have no other way to reach one
 * (permissions, the phone's songs, the OTA library's texts).
 */
class LampApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        WSOTAUtil.mContext = this
    }

    companion object {
        lateinit var context: Context
    }
}
