/*
 * The start screen: it requests Bluetooth permissions, scans for lamps and lists them. The scan
 * starts either directly in onCreate when every permission is already held, or from the permission
 * result once all are granted. The list reads BleDeviceUtil.instance.scanDevices during
 * composition. Tapping a row stops the scan, connects, opens the eave-lamp screen and finishes
 * this activity.
 */
package com.ixlerio.hdylight.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.R
import com.ixlerio.hdylight.ui.BaseActivity
import com.ixlerio.hdylight.ui.eave.EaveLampActivity
import com.ixlerio.hdylight.ui.theme.LightTheme
import com.ixlerio.hdylight.util.BleDeviceUtil

/**
 * The start screen: lists the lamps the scan finds; tapping one connects it and opens its screen.
 */
class HomeActivity : BaseActivity() {
    /**
     * On API 31 and above a Bluetooth scan needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; older
     * versions ask for fine location instead.
     */
    private val bluetoothPermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * The launcher is registered in a property initializer, before the activity starts, as
     * registerForActivityResult requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The scan starts only if every requested permission was granted. If any is denied, no
        // scan runs and no new request is made here.
        if (it.values.all { granted -> granted }) BleDeviceUtil.instance.startScan(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // ResizeUtil gets the app's resources before setContent, because every size below goes
        // through it; without this call it falls back to the system metrics.
        ResizeUtil.getInstance().init(this)
        if (bluetoothPermissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            BleDeviceUtil.instance.startScan(this)
        } else {
            // The result arrives later in permissionLauncher's callback, which starts the scan
            // there.
            permissionLauncher.launch(bluetoothPermissions)
        }
        setContent {
            LightTheme {
                // With edge-to-edge enabled, content draws under the system bars, so the column
                // pads itself by their heights as read by ResizeUtil.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFF201E1E))
                        .padding(top = ResizeUtil.instance.statusBarHeight, bottom = ResizeUtil.instance.navigationBarHeight)
                ) {
                    Text(
                        text = stringResource(R.string.lamps),
                        modifier = Modifier.padding(ResizeUtil.instance.getWidth(16f)),
                        color = Color.White,
                        fontSize = ResizeUtil.instance.getTextSize(20f)
                    )
                    LazyColumn {
                        // Each scanned device becomes one tappable row showing its name and
                        // hardware address.
                        items(BleDeviceUtil.instance.scanDevices) { device ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { openLamp(device) }
                                    .padding(ResizeUtil.instance.getWidth(16f))
                            ) {
                                // A device that advertises no name shows the unknown_lamp string
                                // instead.
                                Text(
                                    text = device.name ?: stringResource(R.string.unknown_lamp),
                                    color = Color.White,
                                    fontSize = ResizeUtil.instance.getTextSize(17f)
                                )
                                Text(
                                    text = device.address,
                                    color = Color(0xFF999999),
                                    fontSize = ResizeUtil.instance.getTextSize(12f)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun openLamp(device: android.bluetooth.BluetoothDevice) {
        // The order matters: the scan stops first, then the connection starts, then the lamp
        // screen opens.
        BleDeviceUtil.instance.stopScan(this)
        BleDeviceUtil.instance.connect(this, device)
        startActivity(Intent(this, EaveLampActivity::class.java))
        // The lamp screen starts a new home screen when it goes back, so this one leaves the stack.
        finish()
    }
}
