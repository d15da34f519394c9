/*
 * Builds three shared composable lambdas, one each from deviceItem1, deviceItem2 and deviceItem3.
 * The first two take a RowScope receiver, while the third takes only a Composer and an Int.
 */
package com.ixlerio.hdylight.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsDeviceItemKt {
    /**
     * Function3 here is RowScope, Composer and Int, the shape of a row-scoped composable body.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_1: Function3<RowScope?, Composer?, Int, Unit> =
        composableLambdaInstance(261751242, false, deviceItem1) as Function3<RowScope?, Composer?, Int, Unit>
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_2: Function3<RowScope?, Composer?, Int, Unit> =
        composableLambdaInstance(-444845364, false, deviceItem2) as Function3<RowScope?, Composer?, Int, Unit>
    /**
     * This one has no receiver, so it is cast to Function2 rather than Function3.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lambda_3: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        -1410639407,
        false,
        deviceItem3
    ) as Function2<Composer?, Int, Unit>
}
