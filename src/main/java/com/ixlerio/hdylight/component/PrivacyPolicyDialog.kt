/*
 * Shows a modal consent dialog whose language and link targets come from the device locale and the
 * app's package name. On each recomposition the function works out two flags and uses them to pick
 * the two URLs and every label. It then lays out a scrollable message and two rows of buttons. The
 * link buttons pass a URL and the context to opener objects, while Refuse and Agree only call the
 * caller's callbacks.
 */
package com.ixlerio.hdylight.component

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun PrivacyPolicyDialog(
    onAgree: () -> Unit,
    onRefuse: () -> Unit
) {
    // 获取 Context
    val context = LocalContext.current
    // Precondition: the composition must run in an Activity context, because this cast throws
    // ClassCastException for any other context; the Activity is then used only for its package
    // name.
    val activity = context as Activity
    val scrollState = rememberScrollState()


    val packageName = activity.packageName
    // The substring check ignores case, so any package name that contains this id selects the oiyn
    // link variants.
    val isOiin = packageName.contains("com.ixlerio.hdylightoiyn", ignoreCase = true)
    // Only the first preferred locale counts, and only its language code: a zh locale in any
    // region gives Chinese text, and every other language falls back to English.
    val isChinese = context.resources.configuration.locales[0].language == "zh"

    // 获取隐私政策URL
    val privacyUrl = if (isChinese) {
        // The two flags pick one of four type query values; for example, a zh locale with a
        // package that does not match gives giantHome_zh.
        if (!isOiin) {
            "http://agreements.example/agreement/PrivacyPolicy.html?type=giantHome_zh"
        } else {
            "http://agreements.example/agreement/PrivacyPolicy.html?type=oiyn_zh"
        }
    }else{
        if (!isOiin) {
            "http://agreements.example/agreement/PrivacyPolicy.html?type=giantHome_en"
        } else {
            "http://agreements.example/agreement/PrivacyPolicy.html?type=oiyn_en"
        }
    }
    
    // 获取用户协议URL
    val userAgreementUrl = if (isChinese) {
        // This is the same four-way choice as the privacy URL; only the page path differs.
        if (!isOiin) {
            "http://agreements.example/agreement/UserAgreement.html?type=giantHome_zh"
        } else {
            "http://agreements.example/agreement/UserAgreement.html?type=oiyn_zh"
        }
    } else {
        if (!isOiin) {
            "http://agreements.example/agreement/UserAgreement.html?type=giantHome_en"
        } else {
            "http://agreements.example/agreement/UserAgreement.html?type=oiyn_en"
        }
    }
    
    val title = if (isChinese) "隐私政策与用户协议" else "Privacy Policy & User Agreement"
    val content = if (isChinese) "感谢您使用本应用！\n\n" +
            "为了保护您的个人隐私，在使用前请您阅读并同意《隐私政策》和《用户协议》。\n\n" +
            "我们将严格按照法律法规保护您的信息安全，未经允许不会向第三方泄露。"
    else "Thank you for using this app!\n\n" +
            "To protect your privacy, please read and agree to the Privacy Policy and User Agreement before use.\n\n" +
            "We will protect your information security in strict accordance with laws and regulations, and will not disclose it to third parties without permission."
    val btnPrivacy = if (isChinese) "隐私政策" else "Privacy Policy"
    val btnAgreement = if (isChinese) "用户协议" else "User Agreement"
    val btnRefuse = if (isChinese) "拒绝" else "Refuse"
    val btnAgree = if (isChinese) "同意" else "Agree"

    // The empty onDismissRequest, together with back presses and outside taps being turned off,
    // keeps the dialog open until the caller removes it from composition. Setting
    // usePlatformDefaultWidth to false lets the card's 92% width take effect.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .wrapContentHeight(),
            shape = RoundedCornerShape(20.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            // The message column below uses weight(1f, fill = false), so it shrinks and scrolls
            // when the text is taller than the space left, and both button rows stay visible.
            Column(modifier = Modifier.padding(24.dp)) {
                Text(text = title)
                // 协议说明，内容过长时可滚动
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(scrollState)
                ) {
                    Text(text = content)
                }
                Row {
                    // Opener instances act as the onClick lambdas, and a new one is built on each
                    // recomposition from the current URL and context.
                    Button(onClick = PrivacyUrlOpener(privacyUrl, context)) {
                        PrivacyLabel(btnPrivacy)
                    }
                    Button(onClick = UserAgreementUrlOpener(userAgreementUrl, context)) {
                        AgreementLabel(btnAgreement)
                    }
                }
                Row {
                    Button(onClick = onRefuse) {
                        RefuseLabel(btnRefuse)
                    }
                    Button(onClick = onAgree) {
                        AgreeLabel(btnAgree)
                    }
                }
            }
        }
    }

}
