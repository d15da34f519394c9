/*
 * Disposal result for a Compose effect: when disposed, it logs and then calls onDestroy on the
 * view model.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.runtime.DisposableEffectResult
import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

class MusicPageOnDispose(
    private val viewModel: MusicViewModel
) : DisposableEffectResult {
    override fun dispose() {
        println("onDispose MusicPage")
        viewModel.onDestroy()
    }
}
