/*
 * Checks and requests the microphone and audio-reading permissions against the application
 * context, choosing the audio permission by platform level. A request's answer goes to the
 * launcher's owner, not to this class.
 */
package com.ixlerio.hdylight.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import com.ixlerio.hdylight.LampApplication

class PermissionUtil {
    /**
     * From TIRAMISU on, reading audio needs READ_MEDIA_AUDIO; older versions use
     * READ_EXTERNAL_STORAGE.
     */
    private val musicPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * Both checks run on each access, so a grant given since the last check is seen.
     */
    val isHasMicPermission: Boolean
        get() = isGranted(Manifest.permission.RECORD_AUDIO)

    val isHasMusicPermission: Boolean
        get() = isGranted(musicPermission)

    fun requestMicPermission(launcher: ActivityResultLauncher<Array<String>>) =
        launcher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))

    fun requestMusicPermission(launcher: ActivityResultLauncher<Array<String>>) =
        launcher.launch(arrayOf(musicPermission))

    private fun isGranted(permission: String) =
        LampApplication.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private val instance = PermissionUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
