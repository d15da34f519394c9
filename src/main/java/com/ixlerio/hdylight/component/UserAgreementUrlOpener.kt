/*
 * Acts as a no-argument function that asks the system to view the user agreement URL; any
 * exception thrown while launching is printed and swallowed.
 */
package com.ixlerio.hdylight.component

import android.content.Context
import android.content.Intent
import android.net.Uri

class UserAgreementUrlOpener(
    private val userAgreementUrl: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(userAgreementUrl))
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
