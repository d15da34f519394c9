/*
 * Wraps pointPickerDialog1 once in a shared composable lambda, so callers reuse this instance
 * instead of building another.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsPointPickerDialogKt {
    /**
     * Created untracked, and cast unchecked to a call taking a Composer and an Int.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1700136171,
        false,
        pointPickerDialog1
    ) as Function2<Composer?, Int, Unit>
}
