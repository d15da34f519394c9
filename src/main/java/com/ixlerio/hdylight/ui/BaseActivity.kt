package com.ixlerio.hdylight.ui

import androidx.activity.ComponentActivity

/** The base of the app's Compose screens. */
open class BaseActivity : ComponentActivity()
