/*
 * Builds one composable lambda from addScenePickerDialog1 when the object loads, so each use gets
 * the same instance.
 */
package com.ixlerio.hdylight.component

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsAddScenePickerDialogKt {
    /**
     * The second argument, false, is the tracked flag, so this lambda is created untracked.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        -1093880947,
        false,
        addScenePickerDialog1
    ) as Function2<Composer?, Int, Unit>
}
