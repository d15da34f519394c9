/*
 * Keeps connectWifiViewPicker1 in a single composable lambda created when this object loads and
 * shared by every caller.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsConnectWifiViewPickerKt {
    /**
     * The first argument is the key passed to composableLambdaInstance; false makes the lambda
     * untracked.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        -817493438,
        false,
        connectWifiViewPicker1
    ) as Function2<Composer?, Int, Unit>
}
