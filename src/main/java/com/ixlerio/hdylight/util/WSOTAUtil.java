/*
 * Drives Bluetooth LE firmware updates, mode reboots and register access through a single state
 * machine, otaMainLoop, which public calls, GATT callbacks and timer expiries all enter under the
 * class lock. load checks a firmware file's trailer and splits it into the image and named command
 * records; deviceConnect then takes the link through MTU exchange, service discovery, notification
 * setup and version queries to ready state 12. startUpdate may first reboot into update mode and
 * reconnect after a filtered scan, then sends the setup commands and streams the image until the
 * device reports success. State lives in the static ota object; results reach the caller through
 * EventCallback.
 */
package com.ixlerio.hdylight.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlerio.hdylight.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class WSOTAUtil{

    private static final String tag = "WSOTAUtil_Lib";

    /**
     * Must be set before any call that builds a message, since getString falls back to a fixed
     * reminder text when it is null.
     */
    public static Context mContext;//全局上下文
    /**
     * Each row names a GATT service UUID in element 0 followed by characteristic UUIDs; after OTA
     * service discovery, onServicesDiscovered enables notifications on each listed characteristic
     * of a service that exists and hands it to otaCharacteristicAndDataCallback. A null array
     * skips this step.
     */
    private static String[][] mUUIDArray;

    public static void setUUIDArray(String[][] UUIDArray){
        mUUIDArray = UUIDArray;
    }

    /**
     * Receives characteristics outside the OTA flow: ones enabled through mUUIDArray, reads, and
     * notifications from anything other than the report characteristic. It is called directly on
     * the Bluetooth callback thread, not through the Handler used by eventCallback.
     */
    private static OtaCharacteristicAndDataCallback otaCharacteristicAndDataCallback;//外部的特征、数据回调

    //外部的回调
    public static void setOtaCharacteristicAndDataCallback(OtaCharacteristicAndDataCallback otaCharacteristicAndDataCallback){
        WSOTAUtil.otaCharacteristicAndDataCallback = otaCharacteristicAndDataCallback;
    }

    //外部的特征、数据回调
    public interface OtaCharacteristicAndDataCallback{
        void sendCharacteristic(BluetoothGatt bluetoothGatt,BluetoothGattCharacteristic mBluetoothGattCharacteristic);
        void sendDataCharacteristic(BluetoothGattCharacteristic mBluetoothGattCharacteristic);
    }

    /**
     * One-shot timeout handle returned by timerStart; timerStop clears isValid so a pending run
     * that has not yet checked the flag does nothing.
     */
    private abstract static class TimeoutCallback{
        public Timer timer;
        public boolean isValid;
        public abstract void onTimeout();
    }

    /**
     * Firmware metadata parsed by load from the trailer of a firmware file; -1 in a field means
     * nothing was loaded. frimVendorId and frimProductId also feed the CRC of register commands,
     * and frimType decides whether the app or stack version is compared during connect.
     */
    public static class FrimInfo{
        public int frimType;       //0:APP 其他:Stack
        public int frimVer;        //固件版本号
        public int frimProductId;  //产品id
        public int frimVendorId;   //VendorId

        public int frimSize;       //固件大小
        public boolean frimEncrypt; //固件是否包含加密设置命令

        public FrimInfo(){
            frimType = -1;
            frimVer = -1;
            frimProductId = -1;
            frimVendorId = -1;

            frimSize = -1;
            frimEncrypt = false;
        }
        /**
         * Field-by-field copy handed out by getFrimwareInfo, so callers get their own object
         * rather than ota.frimInfo.
         */
        public FrimInfo clone(){
            FrimInfo rslt = new FrimInfo();
            rslt.frimType = this.frimType;
            rslt.frimVer = this.frimVer;
            rslt.frimProductId = this.frimProductId;
            rslt.frimVendorId = this.frimVendorId;

            rslt.frimSize = this.frimSize;
            rslt.frimEncrypt = this.frimEncrypt;

            return rslt;
        }
    }
    /**
     * Device state filled during connection from command replies (appVer, stackVer, workMode) or
     * from an advertisement by parseScanRecord; -1 marks a value not yet read.
     */
    public static class DeviceInfo{
        public int appVer;         //APP固件版本号
        public int stackVer;       //协议栈固件版本号
        public int workMode;       //固件部署模式，0：正常模式、1:OTA Update、2:OTA Fission、3:OTA Force Fission
        public int deviceFirmVer;  //与固件所选择的固件类型（Stack/APP）相对应的固件版本号
        public String name;        //设备名称
        public String addr;        //设备地址

        public DeviceInfo(){
            appVer = -1;
            stackVer = -1;
            workMode = -1;
            deviceFirmVer = -1;
            name = null;
            addr = null;
        }
        /**
         * Callbacks receive a clone, so the library keeps its own copy; name and addr are shared
         * String references, which are immutable.
         */
        public DeviceInfo clone(){
            DeviceInfo rslt = new DeviceInfo();
            rslt.appVer = this.appVer;
            rslt.stackVer = this.stackVer;
            rslt.workMode = this.workMode;
            rslt.deviceFirmVer = this.deviceFirmVer;
            rslt.name = this.name;
            rslt.addr = this.addr;
            return rslt;
        }
    }

    public static final int WORK_MODE_NORMAL         = 0;  //固件标识，正常模式
    public static final int WORK_MODE_UPDATE         = 1;  //固件标识，OTA Update模式
    public static final int WORK_MODE_FISSION        = 2;  //固件标识，OTA Fission模式
    public static final int WORK_MODE_FORCE_FISSION  = 3;  //固件标识，OTA Force Fission模式
    /**
     * Set true only when a report says the image was accepted, and cleared on every
     * evt_user_connect; while true, a disconnect with a nonzero status is not short-circuited as a
     * connect failure in evt_device_disconnect, so the drop after the post-update reboot runs
     * through the state-based handling.
     */
    private static boolean mFlagUpgradation = false;  //升级完成的标志

    /**
     * Shared by the 8 s discovery timeout and the missing-service path in evt_service_found: the
     * first two failures call GattInit and raise mFlagConnect, the third reports a connect
     * failure; only the timeout path resets it to 0 when it gives up.
     */
    public static int mServiceCount = 0;         //服务发现失败计数
    public static int mServiceFoundCount = 0;
    /**
     * Lowered when a disconnect arrives with a nonzero status and raised wherever GattInit is used
     * to abandon an incomplete connection.
     */
    public static boolean mFlagConnect = false;  //是否需要重连的标志
    public static boolean mFlagreConnect = false;
    /**
     * One of the three addresses the reconnect scan filters on; evt_user_start_update replaces it
     * with the current device address with every octet incremented by one.
     */
    private static String mNewDevice = "FB:DF:ED:AC:34:56";  //升级模式下设备的地址

    /**
     * A named command taken from a 32-byte record of the firmware trailer; cmd holds the raw bytes
     * written to the control characteristic, whose first two bytes, read little-endian, become
     * ota.opcode when sent.
     */
    private static class FrimCmd{
        String name;
        byte[] cmd;
    }
    /**
     * Temporary override for connect results, installed while a mode change waits for the device
     * to come back; when set, Ota routes connect events here instead of to eventCallback.
     */
    private interface ConnectHookCallback{
        void otaConnectSuccessCallback(DeviceInfo deviceInfo);
        void otaConnectFailCallback(String errMsg, int errCode);
        void otaDisconnect(String errMsg);
    }
    /**
     * Temporary override for mode-set results, installed by the internal reboots at the start and
     * end of an update so those outcomes are handled here instead of going to the user.
     */
    private interface ModeSetHookCallback{
        void otaModeSetSuccessCallback();
        void otaModeSetFailCallback(String errMsg);
    }

    /**
     * Puts the machine back to state 1 so the next evt_user_connect is accepted, and drops any
     * live link; the resulting disconnect event then finds state 1 and is ignored unless it
     * carries a nonzero status.
     */
    public static void GattInit() {
        ota.state = 1;
        ota.countError = 0;
        if (ota.gatt != null) {
            ota.gatt.disconnect();
        }
    }

    /**
     * Called from scanOTACallback once the rebooted device is seen: stops that scan, then
     * reconnects with the saved context and the device just found, through the argument form of
     * evt_user_connect, which also restarts the connectTime window.
     */
    public static void onConnectBoot() {
        //扫描到目标设备后重新连接
        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanOTACallback);
       otaMainLoop(evt_user_connect, ota.context, ota.device);
    }
    //********************************************内部扫描接口*********************************************//
    private static BluetoothDevice oldDevice;
    private static DeviceInfo oldDeviceInfo;
    private static BluetoothAdapter bluetoothAdapter = null;
    /**
     * Scan callback for the reconnect after a mode change; it accepts only the three addresses the
     * scan is filtered on.
     */
    private static ScanCallback scanOTACallback=new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            byte[] scanRecord = result.getScanRecord().getBytes();
            System.out.println(device.getName() +"   "+device.getAddress());
            if(device.getAddress().equals("FB:DF:ED:AC:34:56") ||device.getAddress().equals(mNewDevice)||device.getAddress().equals(ota.device.getAddress())){
                // Keeps the pre-scan device and info so a finished update can restore them; the
                // versions and work mode read from the advertisement then replace the current ones
                // before reconnecting to the device just found.
                oldDeviceInfo = ota.deviceInfo.clone();
                oldDevice = ota.device;
                // parseScanRecord returns -1 fields when no matching advertisement structure is
                // present, and those values are copied over as well.
                DeviceInfo deviceInfo = parseScanRecord(device, scanRecord);  //广播包应答包数据
                ota.deviceInfo.deviceFirmVer = deviceInfo.deviceFirmVer;
                ota.deviceInfo.workMode = deviceInfo.workMode;
                ota.deviceInfo.appVer = deviceInfo.appVer;
                ota.deviceInfo.stackVer = deviceInfo.stackVer;
                ota.device = device;
                onConnectBoot();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            System.out.println("onScanFailed : 0x" + Integer.toHexString(errorCode));
        }
    };


    /**
     * Opcode of reports the device sends on its own during data transfer; evt_notify_value routes
     * notifications with this opcode to evt_report instead of treating them as command replies.
     */
    private static final int CMD_CODE_TX_REPORT      = 0xd907;//Ota 标识，升级数据上报
    /**
     * Opcode placed at the start of a register read/write packet built in evt_reg_op; its reply
     * carries 0xd40e, one more than the request, as every command reply does.
     */
    private static final int CMD_CODE_REG_OP         = 0xd40d;//Ota 标识，读写寄存器组


    /**
     * Names matched against the name field of the firmware's command records; ota_cmd_send looks
     * them up, so a firmware lacking a record makes the corresponding send return false.
     */
    private static final String cmd_getFrimVer       = "getFrimVer";      //获取固件版本号命令名
    private static final String cmd_getStckVer       = "getStckVer";      //获取协议栈版本号命令名
    private static final String cmd_getAppVer        = "getAppVer";       //获取应用版本号命令名
    private static final String cmd_getMode          = "getMode";         //获取模式命令名
    private static final String cmd_frimUpdReq       = "frimUpdReq";      //固件更新请求命令名
    private static final String cmd_frimUpdInf       = "frimUpdInf";      //固件更新信息命令名
    private static final String cmd_frimEncSet       = "frimEncSet";      //加密数据设置命令名
    private static final String cmd_frimOtaBcn       = "frimOtaBcn";      //OTA广播指令
    private static final String cmd_custom           = "custom";         //用户自定义命令名，用于寄存器组读写指令发送
    private static final String cmd_rbFission        = "rbFission";      //重启进入Fission模式
    private static final String cmd_rbUpdate         = "rbUpdate";       //重启进入Update模式
    private static final String cmd_rbFFission       = "rbFFission";     //重启进入FF模式
    private static final String cmd_rbNormal         = "rbNormal";       //重启进入正常模式

    /**
     * Event names fed to otaMainLoop; user requests come from the public methods, device_*, write
     * and notify events from gattCallback, and cmd_complete also from reply timeouts, then with no
     * arguments.
     */
    private static final String evt_user_connect          = "user_connect";            //用户连接（连接参数）
    private static final String evt_user_disconnect       = "user_disconnect";         //用户断开
    private static final String evt_user_start_update     = "start_update";            //用户请求执行了升级指令（升级参数）
    private static final String evt_device_connected      = "device_connected";        //设备连接成功
    private static final String evt_device_disconnect     = "device_disconnect";        //设备断开连接
    private static final String evt_enable_notify         = "enable_notify";        //设备成功开启通知
    private static final String evt_service_found         = "service_found";        //发现服务
    private static final String evt_mtu_exchange          = "mtu_exchange";         //MTU交换
    private static final String evt_write_success         = "write_success";        //数据写入成功
    private static final String evt_notify_value          = "notify_value";         //通知数据
    private static final String evt_data_write_success          = "data_write_success";         //继续写入升级数据
    private static final String evt_data_write_fail         = "data_write_fail";         //数据写入失败
    private static final String evt_report                = "report";               //升级数据上报
    private static final String evt_cmd_complete          = "cmd_complete";         //命令操作完成
    private static final String evt_reg_op                = "reg_op";               //用户读写寄存器
    private static final String evt_load_frimware         = "load_frimware";        //加载固件
    private static final String evt_reboot_mode           = "reboot_mode";                      //重启进入指定模式
    private static final String evt_abort_update          = "abort_update";                     //中止升级




    /**
     * All live state of the single OTA session. state runs 0 (no firmware loaded), 1 idle, 3
     * connecting, 4 MTU exchange, 5 discovering services, 6 writing the CCC descriptor, 7-11
     * querying versions and mode, 12 ready, 13-14 rebooting into a mode, 15-20 updating (request,
     * info, encryption, data) and 21 waiting for a register reply.
     */
    private static class Ota{
        public int opcode;          // 当前发送包的Op code
        public DeviceInfo deviceInfo;  // 设备信息
        public FrimInfo frimInfo;      // 固件信息
        public byte[] frimData;        // 固件数据内容
        public FrimCmd[] cmds;         // 固件默认包内容
        public int mtu;                // 设备mtu
        /**
         * Offset of the next image byte to send; after frimUpdReq it starts at the device's page
         * offset and each confirmed data write adds mtu - 3, capped at frimSize.
         */
        public int txSize;             // 标识需要发送的包偏移地址，或者已发送的包
        /**
         * Starts far negative so the first progress check always reports; later reports need 1024
         * more bytes or the last packet.
         */
        public int lastTxSize;         // 上次回调进度时的已发送大小
        public int frimSize;           // 固件长度
        public int txPackets;          // 发送包数量
        public boolean mFlag;          // 分裂模式重启后打印一次通知数据的标志
        public int state;              // 当前固件更新状态
        /**
         * Failures in the connect queries; more than 10 end the connection attempt.
         */
        public int countError;         // 当前包失败计数
        public int updInfIdx;          // 标识升级固件包中的当前发送包index
        public int updateRebootMode;   // 标识固件执行过程重启进入模式
        public Context context;        // 设备上下文
        public BluetoothDevice device; // 目标设备
        public BluetoothGatt gatt;     // 蓝牙链路
        public BluetoothGattCharacteristic controlChar; // 控制特征
        public BluetoothGattCharacteristic dataChar;    // 数据特征
        public BluetoothGattCharacteristic reportChar;  // 应答特征
        public int ignoreAdvCallback;
        public boolean abortUpdate;    // 标识升级停止
        /**
         * Timeout given to the last accepted ota_write_char; nonzero means a command is
         * outstanding on the control characteristic, so evt_write_success ignores that write's
         * confirmation.
         */
        public int charTimeout;        // 当前包数据处理超时时间 0：不用超时，大于生效
        /**
         * Delay before the last chunk is written again after the whole image has been sent: 2000
         * ms for the first repeat, then 500 ms, and back to 2000 whenever data remains.
         */
        public int tailTimeout;        // 升级阶段的尾包数据处理超时时间
        TimeoutCallback timeout;// 当前包数据处理超时事件
        TimeoutCallback discovery_service_delay; // 启动服务发现前的延迟事件
        /**
         * Time of the user connect request; within 5 s (disconnect) or 8 s (service, CCC) of it,
         * failures are retried quietly. Zeroed once notifications are enabled, so later errors are
         * reported.
         */
        public long connectTime;       // 标识连接状态时的事件 用于处理连接不完整状态
        public boolean modeSetReconnect;   // 标识模式命令是否进行重连操作
        public int modeSetValue;           // 用户当前设置模式的值
        public ConnectHookCallback connectHookCallback; // 连接过程中的回调钩子
        public ModeSetHookCallback modeSetHookCallback; // 设置模式中的回调钩子
        public FrimCmd otaBeaconCmd;   // OTA唤醒信号内容
        public boolean updating;       // 标识设备当前是否处于升级状态
        Ota(){
            updating = false;
            mFlag = false;
            state = 0;
            countError = 0;
        }

        /**
         * Every failed connect goes through here: the link is dropped and the machine put back to
         * state 1, then the result goes to the hook if one is installed, else to the user.
         */
        public void otaConnectFailCallback(String errMsg, int errCode){
            if(gatt != null) gatt.disconnect();
            state = 1;
            connectTime = 0;
            countError = 0;
            if(connectHookCallback != null) connectHookCallback.otaConnectFailCallback(errMsg, errCode);
            else eventCallback.otaConnectFailCallback(errMsg, errCode);
        }
        public void otaConnectSuccessCallback(){
            if(connectHookCallback != null) connectHookCallback.otaConnectSuccessCallback(deviceInfo.clone());
            else eventCallback.otaConnectSuccessCallback(deviceInfo.clone());
            System.out.println("otaConnectSuccessCallback");
        }
        public void otaDeviceInfoUpdateCallback(){
            eventCallback.otaDeviceInfoUpdateCallback(deviceInfo.clone());
            System.out.println("otaDeviceInfoUpdateCallback");
        }
        /**
         * Drops the link but leaves state alone; the caller or the disconnect event changes it.
         */
        public void otaDisconnect(String errMsg){
            if(gatt != null) gatt.disconnect();
            if(connectHookCallback != null) connectHookCallback.otaDisconnect(errMsg);
            else eventCallback.otaDisconnect(errMsg);
        }
        public void otaModeSetFailCallback(String errMsg){
            if(modeSetHookCallback != null) modeSetHookCallback.otaModeSetFailCallback(errMsg);
            else eventCallback.otaModeSetFailCallback(errMsg);
        }
        public void otaModeSetSuccessCallback(){
            if(modeSetHookCallback != null) modeSetHookCallback.otaModeSetSuccessCallback();
            else eventCallback.otaModeSetSuccessCallback();
        }
    }

    private static Ota ota = new Ota();
    
//******************************************内部连接回调接口******************************************//

    private static void otaCmdFail(String errMsg, boolean disconnect){
        // Every shown caller uses the one-argument form, so command failures during connection are
        // reported as connect failures with code -1, which also drops the link and returns to
        // state 1.
        if(!disconnect) ota.otaConnectFailCallback(errMsg, -1);
        else ota.otaDisconnect(errMsg);
    }
    private static void otaCmdFail(String errMsg){
        otaCmdFail(errMsg, false);
    }
    /**
     * Sends the pos-th record named cmd (0 is the first) to the control characteristic with a
     * reply timeout in ms. Example: three frimUpdInf records go out as pos 0, 1 and 2; pos 3 finds
     * none and returns false, which is how state 17 knows it is done. Nothing is written when no
     * record matches.
     */
    private static boolean ota_cmd_send(String cmd, int timeout, int pos){
        byte[] data = null;
        {
            for(int i = 0; i < ota.cmds.length; i++){
                if(ota.cmds[i].name.equals(cmd)){
                    if(pos == 0){
                        data = ota.cmds[i].cmd;
                        break;
                    }
                    else pos--;
                }
            }
        }
        if(data == null){
            return false;
        }
        // Remembered so evt_notify_value can recognise the reply, which carries this opcode plus
        // one.
        ota.opcode = u16(data, 0);
        {//打印cmd内容

            System.out.print(cmd + "cmd Data:");
            for (byte byteChar : data)
            {
                // Converts the signed byte to 0-255 for hex printing.
                int print=byteChar;
                if(print<0) print+=256;
                System.out.print(Integer.toHexString(print)+"  ");
            }
            System.out.println();
        }
        // A positive timeout routes the write to the control characteristic and arms a timer that
        // fires evt_cmd_complete with no data if no reply arrives.
        ota_write_char(data, timeout);
        return true;
    }
    private static boolean ota_cmd_send(String cmd, int timeout){
        return ota_cmd_send(cmd, timeout, 0);
    }

    /*
     * ota状态机函数：ota_main_loop
     */

    private static String otaMainLoop(String event, Object... args){
        // Single entry point for all events, serialised on the class lock because it is entered
        // from the Bluetooth callback thread, Timer threads and the caller's thread; nested calls
        // re-take the lock on the same thread, which Java's reentrant monitors allow. Returns an
        // error message for refused user requests and null otherwise.
        synchronized (WSOTAUtil.class) {
            //event为外部事件名
            switch (event) {
                //用户请求连接事件
                case evt_user_connect:{
                    mFlagUpgradation = false;//重置升级标志
                    // With no arguments the current link is torn down and the state forced to 1,
                    // so reconnecting to the stored device is always allowed.
                    if(args.length == 0){
                        ota.state = 1;
                        ota.countError = 0;
                        if(ota.gatt != null) ota.gatt.disconnect();
                    }
                    // Only an idle machine may connect; state 0 (no firmware loaded) is refused
                    // here too.
                    if (ota.state != 1){
                        return getString(R.string.the_device_is_connected_or_in_a_connection);//"设备已连接或正在连接上";
                    }
                    timerStop(ota.timeout);
                    ota.timeout = null;

                    if(args.length != 0){
                        ota.connectTime = (new Date()).getTime();
                        ota.context = (Context)args[0];
                        ota.device = (BluetoothDevice)args[1];
                    }

                    // Re-resolves the device from its address through the default adapter before
                    // connecting.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    ota.device = bluetoothAdapter.getRemoteDevice(ota.device.getAddress());

                    // The GATT connect is deferred by 50 ms on a Timer thread; this handle is not
                    // stored in ota.timeout, so the timerStop calls in other events do not cancel
                    // it.
                    timerStart(50, new TimeoutCallback(){
                        public void onTimeout(){
                            ota.deviceInfo = new DeviceInfo();
                            ota.deviceInfo.addr = ota.device.getAddress();
                            ota.deviceInfo.name = ota.device.getName();

                            ota.state = 3;
                            // autoConnect false and transport 2, the platform value of
                            // BluetoothDevice.TRANSPORT_LE, so the link is made over LE directly;
                            // results arrive at gattCallback.
                            ota.gatt = ota.device.connectGatt(ota.context,false, gattCallback,2);
                            if(ota.gatt == null) ota.otaConnectFailCallback(getString(R.string.unable_to_connect_check_if_the_bluetooth_adapter_is_turned_on),//"无法连接，检查蓝牙适配器是否打开"
                                    -1);
                        }
                    });

                    break;
                }

                //用户请求断开事件
                case evt_user_disconnect: {
                    // Refused while idle or before firmware is loaded; the refusal is sent as a
                    // connect failure, which also runs otaConnectFailCallback's reset.
                    if(ota.state < 2){
                        Log.d(tag,"非预期的事件 " + event);
                        ota.otaConnectFailCallback("非预期的事件 " + event, -1);
                        return null;
                    }
                    if (ota.gatt != null)
                        ota.gatt.disconnect();
                    ota.state = 1;
                    ota.countError = 0;
                    ota.connectTime = 0;
                    ota.updating = false;
                    ota.abortUpdate = false;
                    ota.connectHookCallback = null;
                    ota.modeSetHookCallback = null;
                    timerStop(ota.timeout);
                    ota.timeout = null;
                    System.out.println("断开连接");
                    break;
                }

                //外部请求读取寄存器
                case evt_reg_op: {
                    // Register access needs the ready state and no update in progress; state 21
                    // then blocks other commands until the reply or its 5 s timeout.
                    if(ota.state != 12 || ota.updating) return getString(R.string.the_current_status_is_incorrect);//"当前状态不正确"
                    byte[] pass = (byte[])args[0];
                    int addr = (int)args[1];
                    int byte_select = (int)args[2];
                    int write = (int)args[3];

                    // The 12-byte password is not sent; it is folded into the packet CRC below.
                    if(pass.length != 12) return getString(R.string.the_ota_password_length_is_incorrect);//"ota密码长度不正确";

                    byte[] data = null;
                    int val;
                    // Five arguments (writeReg) build the 14-byte form with the value, four
                    // (readReg) the 10-byte form. Layout: opcode low byte first, byte_select,
                    // write flag, address big-endian, optional value big-endian, then two CRC
                    // bytes left at 0 for now.
                    if(args.length > 4) {
                        val = (int)args[4];
                       data = new byte[]{
                                (byte)(CMD_CODE_REG_OP&0xff), (byte)(CMD_CODE_REG_OP>>8&0xff),
                                (byte)(byte_select&0xff), (byte)(write&0xff),
                                (byte)(addr>>24), (byte)(addr>>16&0xff), (byte)(addr>>8&0xff), (byte)(addr&0xff),
                                (byte)(val>>24), (byte)(val>>16&0xff), (byte)(val>>8&0xff), (byte)(val&0xff),
                                0, 0
                        };
                    }
                    else {
                       data = new byte[]{
                                (byte)(CMD_CODE_REG_OP&0xff), (byte)(CMD_CODE_REG_OP>>8&0xff),
                                (byte)(byte_select&0xff), (byte)(write&0xff),
                                (byte)(addr>>24), (byte)(addr>>16&0xff), (byte)(addr>>8&0xff), (byte)(addr&0xff),
                                0, 0
                        };
                    }
                    // CRC over everything but the two CRC bytes, then continued over vendor id and
                    // product id (low byte first) and the password; the result is stored low byte
                    // first. Example for a read: 8 packet bytes, 4 id bytes and 12 password bytes
                    // pass through the CRC, 24 in all.
                    int crc = crc16_ccitt_calc(data, 0, data.length - 2, 0);

                    //把passWord转化成CRC
                    {
                        crc = crc16_ccitt((byte)(ota.frimInfo.frimVendorId&0xff), crc);
                        crc = crc16_ccitt((byte)(ota.frimInfo.frimVendorId>>8&0xff), crc);
                        crc = crc16_ccitt((byte)(ota.frimInfo.frimProductId&0xff), crc);
                        crc = crc16_ccitt((byte)(ota.frimInfo.frimProductId>>8&0xff), crc);
                        crc = crc16_ccitt_calc(pass, 0, 12, crc);
                    }
                    data[data.length - 2] = (byte)(crc&0xff);
                    data[data.length - 1] = (byte)(crc>>8&0xff);

                    // cmds[0] is the empty custom record load creates, so register packets are
                    // sent by putting the bytes there and sending that record by name.
                    ota.cmds[0].cmd = data;
                    if(!ota_cmd_send(cmd_custom, 5000)) return getString(R.string.command_failed_to_send);//"指令发送失败";
                    ota.state = 21;
                    break;
                }

                // Arguments: target mode, whether to reconnect after the reboot, and an optional
                // ModeSetHookCallback. Modes 1, 2 and 3 map to the update, fission and
                // force-fission reboot commands; any other value reboots to normal.
                case evt_reboot_mode: {//重启进入指定模式
                    if(ota.state != 12) {
                        // Every shown caller passes at least two arguments, so a refusal here is
                        // returned as a string.
                        if (args.length > 1) return getString(R.string.the_current_status_does_not_allow);//"当前状态不允许";
                        else ((ModeSetHookCallback) args[1]).otaModeSetFailCallback(getString(R.string.the_current_status_does_not_allow));//"当前状态不允许");
                        return null;
                    }
                    if(args.length > 2) ota.modeSetHookCallback = (ModeSetHookCallback)args[2];
                    ota.modeSetValue = (int)args[0];
                    ota.modeSetReconnect = (boolean)args[1];
                    String cmd = "";
                    if(ota.modeSetValue==1) cmd=cmd_rbUpdate;
                    else if(ota.modeSetValue==2) cmd=cmd_rbFission;
                    else if(ota.modeSetValue==3) cmd=cmd_rbFFission;
                    else
                        cmd = cmd_rbNormal;
                    System.out.println("cmd:"+cmd);
                    if(cmd.equals(cmd_rbFission)) ota.mFlag = true;//当为分裂模式时，重启前置标志true
                    // State 13 waits for the command reply; on reply the machine moves to 14 and
                    // drops the link itself, and evt_device_disconnect completes the mode change.
                    ota.state = 13;
                    // Falls back to 12 when the firmware has no record for this reboot command.
                    if(!ota_cmd_send(cmd, 10000)){
                        ota.state = 12;
                        if(args.length > 1) return getString(R.string.the_firmware_does_not_support_this_command);//"固件不支持该指令";
                        else ota.otaModeSetFailCallback(getString(R.string.the_firmware_does_not_support_this_command));//"固件不支持该指令");
                    }
                    break;
                }

                // Called from onConnectionStateChange, which has already closed the gatt; it is
                // closed again here before the reference is dropped.
                case evt_device_disconnect: {
                    timerStop(ota.timeout);
                    ota.timeout = null;
                    if (ota.gatt != null) {
                        ota.gatt.close();
                        for(int i=0;i<10;i++) {
                            try {
                                Thread.sleep(10L);
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ota.gatt.close();
                        }
                        System.out.println("关闭gatt");
                        ota.gatt=null;
                    }
                    // args[0] is the GATT status of the disconnect.
                    int status=(int)args[0];
                    System.out.println("错误码："+status);
                    // Any abnormal disconnect, except after a finished update, is reported
                    // straight away as a connect failure with the status code; state is left as it
                    // is, and a later deviceConnect resets it through deviceDisconnect.
                    if(status!=0&&mFlagUpgradation==false) {
                        System.out.println("重连状态");
                        mFlagConnect=false;
                        try {
                            Thread.sleep(100);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        eventCallback.otaConnectFailCallback("设备已断开，错误码",status);
                        return null;
                    }
                    // Idle or unloaded: a normal disconnect needs no handling.
                    if(ota.state < 2){
                        Log.d(tag,"非预期的事件 " + event);
                        return null;
                    }
                    // A disconnect before notifications were enabled and within 5 s of the connect
                    // request counts as an incomplete connection: the machine goes back to idle
                    // without telling the user.
                    if(ota.state < 7)
                        //必须是一次连接不完整的断开
                        if (new Date().getTime() < ota.connectTime + 5000L){
                            GattInit();
                            mFlagConnect=true;
                            return null;
                        }

                    // After a mode reboot that asked for reconnection, wait 2.8 s and scan with
                    // filters for three addresses: a fixed one, mNewDevice and the current
                    // device's own. The hook below turns the outcome of the reconnect into the
                    // mode-set result.
                    if(ota.state == 14 && ota.modeSetReconnect){
                        timerStart(2800, new TimeoutCallback(){
                            public void onTimeout(){
                                ota.state = 1;
                                ota.countError = 0;

                                // Captures the info object so a failed reconnect can restore it
                                // with the new work mode filled in.
                                final DeviceInfo deviceInfo = ota.deviceInfo;
                                ota.connectHookCallback = new ConnectHookCallback(){
                                    @Override
                                    public void otaConnectSuccessCallback(DeviceInfo deviceInfo) {
                                        ota.connectHookCallback = null;
                                        ota.otaDeviceInfoUpdateCallback();
                                        ota.otaModeSetSuccessCallback();
                                    }

                                    // A failed reconnect still reports mode-set success, since the
                                    // reboot command was acknowledged; the work mode is taken from
                                    // the request instead of the device.
                                    @Override
                                    public void otaConnectFailCallback(String errMsg, int errCode) {
                                        ota.connectHookCallback = null;
                                        ota.deviceInfo = deviceInfo;
                                        ota.deviceInfo.workMode = ota.modeSetValue;
                                        ota.otaDeviceInfoUpdateCallback();
                                        ota.otaDisconnect(errMsg);
                                        ota.otaModeSetSuccessCallback();
                                    }

                                    @Override
                                    public void otaDisconnect(String errMsg) {
                                        ota.connectHookCallback = null;
                                    }
                                };




                                // Stops any earlier registration of scanOTACallback first so only
                                // one scan with it is running; low-power mode keeps the wait
                                // cheap.
                                bluetoothAdapter = ((BluetoothManager) ota.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                                List<ScanFilter> scanFilters = new ArrayList<>();
                                scanFilters.add(new ScanFilter.Builder().setDeviceAddress("FB:DF:ED:AC:34:56").build());
                                scanFilters.add(new ScanFilter.Builder().setDeviceAddress(mNewDevice).build());
                                scanFilters.add(new ScanFilter.Builder().setDeviceAddress(ota.device.getAddress()).build());
                                ScanSettings.Builder mScanSettings=new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                                System.out.println("过滤设备：FB:DF:ED:AC:34:56 、 "+ ota.device.getAddress()+" 、 "+mNewDevice);
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanOTACallback);
                                bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters,mScanSettings.build(),scanOTACallback);
                            }
                        });
                        return null;
                    }
                    // From the ready state onward the user is told of the disconnect, and in 13
                    // and 14 also of the mode-set outcome. Without reconnection, a mode change in
                    // 14 counts as success with workMode set to the requested value.
                    if(ota.state >= 12){
                        if(ota.state == 13){
                            ota.otaDisconnect(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0]);//"设备已断开，错误码"
                            ota.otaModeSetFailCallback(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0]);//"设备已断开，错误码");
                        }
                        else if(ota.state == 14){
                            ota.deviceInfo.workMode = ota.modeSetValue;
                            ota.otaDeviceInfoUpdateCallback();
                            ota.otaDisconnect(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0]);//"设备已断开，错误码");
                            ota.otaModeSetSuccessCallback();
                        }
                        else{
                            ota.otaDisconnect(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0]);//"设备已断开，错误码");
                            // Update states 15-20 keep their value here so the checks below can
                            // report an update failure, and 21 reports the register failure; state
                            // is reset to 1 at the end in every case.
                            if(ota.state < 15){
                                ota.updating = false;
                                ota.state = 1;
                                ota.countError = 0;
                            }
                        }
                        if(ota.state >= 16 && ota.state <= 20){
                            eventCallback.otaUpdateFailCallback(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0]);//"设备已断开，错误码");
                        }
                        else if(ota.state == 21){
                            eventCallback.otaRegValueCallback(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0]//"设备已断开，错误码"
                                    ,0, 0,0, 0);
                        }
                    }
                    else {
                        // States 2-11 that got past the checks above: the connection never became
                        // ready, so the status is reported as a connect failure.
                        ota.otaConnectFailCallback(getString(R.string.the_device_is_disconnected_with_an_error_code)+"："+(int)args[0],(int)args[0]);//"设备已断开，错误码"
                    }

                    ota.state = 1;
                    ota.countError = 0;
                    break;
                }

                case evt_device_connected: {
                    // Only a connect started by evt_user_connect (state 3) proceeds.
                    if (ota.state != 3) {
                        Log.d(tag, "非预期的事件：" + event + " " + ota.state);
                        return null;
                    }
                    // Requests a low-latency connection; the 1 s sleep holds the class lock, so
                    // other events wait behind it.
                    ota.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ota.state = 4;
                    // Asks for a 247-byte MTU; if onMtuChanged does not answer within 4 s the
                    // timeout continues with 23, the BLE default, which gives 20-byte data
                    // packets.
                    ota.gatt.requestMtu(247);
                    ota.timeout = timerStart(4000, new TimeoutCallback() {
                        public void onTimeout() {
                            otaMainLoop(evt_mtu_exchange, 23);
                        }
                    });
                    break;
                }

                case evt_mtu_exchange: {
                    if (ota.state != 4) {
                        Log.d(tag, "非预期的事件：" + event + " " + ota.state);
                        Log.d(tag, "当前状态：" + ota.state);
                        return null;
                    }
                    // Payload per data packet is mtu - 3, the ATT header; with the cap of 247 that
                    // is 244 bytes.
                    ota.mtu = (int) args[0];
                    Log.d(tag, "mtu：" + ota.mtu);
                    if (ota.mtu > 247) ota.mtu = 247;
                    ota.state = 5;
                    // Service discovery starts 200 ms later on a Timer thread, which re-takes the
                    // lock and re-checks gatt because evt_device_disconnect may have nulled it
                    // meanwhile.
                    timerStop(ota.discovery_service_delay);
                    ota.discovery_service_delay=timerStart(200, new TimeoutCallback(){
                        public void onTimeout(){
                            Log.d(tag, "启动服务发现：");
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            synchronized (WSOTAUtil.class){
                                if (ota.gatt == null){
                                    ota.otaDisconnect("升级错误，正在重新升级");
                                    return;
                                }
                                ota.gatt.discoverServices();
                                timerStop(ota.timeout);
                                // If onServicesDiscovered does not arrive within 8 s, the link is
                                // dropped through GattInit and mFlagConnect raised; mServiceCount
                                // allows this twice before a connect failure.
                                ota.timeout=timerStart(8000, new TimeoutCallback() {
                                    public void onTimeout() {
                                        mServiceCount++;
                                        if(mServiceCount<3){
                                            GattInit();
                                            mFlagConnect=true;
                                            return;
                                        }
                                        mServiceCount=0;
                                        ota.otaConnectFailCallback(getString(R.string.service_discovery_timed_out),//"服务发现超时",
                                                -1);
                                    }
                                });
                            }
                        }
                    });
                    break;
                }
                case evt_service_found: {
                    Log.d(tag, "发现服务："+event+" "+ota.state);
                    if (ota.state != 5){
                        Log.d(tag, "非预期的事件："+event+" "+ota.state);
                        return null;
                    }

                    timerStop(ota.timeout);
                    ota.timeout = null;
                    // A failed status is only logged; the service lookup below decides.
                    int status = (int) args[0];
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.d(tag, "服务发现错误："+status+" "+ota.state);
                    }
                    // A missing OTA service within 8 s of the connect request causes a quiet
                    // GattInit; after that, mServiceCount (shared with the discovery timeout)
                    // allows the same until it reaches 3, then the connect fails.
                    BluetoothGattService service = ota.gatt.getService(UUID.fromString("0000fab0-0000-1000-8000-00805f9b34fb"));
                    if(service == null){
                        if(new Date().getTime() < ota.connectTime + 8000L){
                            System.out.println("检查服务与特征值");
                            GattInit();//尝试重连
                            mFlagConnect = true;
                            return null;
                        }
                        if((++mServiceCount)<3){
                            GattInit();//尝试重连
                            mFlagConnect = true;
                            return null;
                        }
                        ota.otaConnectFailCallback(getString(R.string.no_ota_services_were_found),//"未发现ota服务",
                                -1);
                        return null;
                    }
                    // The fixed 100 ms pauses, taken while holding the lock, space out the GATT
                    // calls below.
                    sleep(100);

                    ota.controlChar = service.getCharacteristic(UUID.fromString("0000fab1-0000-1000-8000-00805f9b34fb"));
                    sleep(100);
                    ota.dataChar = service.getCharacteristic(UUID.fromString("0000fab2-0000-1000-8000-00805f9b34fb"));
                    sleep(100);
                    ota.reportChar = service.getCharacteristic(UUID.fromString("0000fab3-0000-1000-8000-00805f9b34fb"));
                    // The OTA service must offer the control and data characteristics with
                    // write-without-response, which ota_write_char uses, and the report
                    // characteristic with notify.
                    if(ota.controlChar == null || ota.dataChar == null || ota.reportChar == null
                            || (ota.reportChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                            || (ota.controlChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0
                            || (ota.dataChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0){
                        ota.otaConnectFailCallback(getString(R.string.the_ota_service_is_incorrect),//"ota服务不正确"
                                -1);
                        return null;
                    }
                    sleep(100);

                    // Enables local delivery of report notifications; the device side is enabled
                    // by writing the standard CCC descriptor 0x2902 below, and onDescriptorWrite
                    // reports the result as evt_enable_notify.
                    if(!ota.gatt.setCharacteristicNotification(ota.reportChar, true)){
                        if(new Date().getTime() < ota.connectTime + 8000L){
                            System.out.println("使能Notify");
                            GattInit();//尝试重连
                            mFlagConnect = true;
                            return null;
                        }
                        ota.otaConnectFailCallback(getString(R.string.ota_notify_cannot_be_enabled),//"无法启用OTA通知",
                                -1);
                        return null;
                    }
                    sleep(100);
                    BluetoothGattDescriptor cccd = ota.reportChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    sleep(100);
                    ota.gatt.writeDescriptor(cccd);
                    ota.state = 6;

                    // If the descriptor write does not complete within 4 s the connect fails;
                    // onDescriptorWrite repeats the write on a failed status and forwards only
                    // successes.
                    ota.timeout = timerStart(4000, new TimeoutCallback(){
                        public void onTimeout(){
                            ota.otaConnectFailCallback(getString(R.string.write_ota_ccc_timeout),//"写ota ccc超时",
                                    -1);
                        }
                    });

                    break;
                }

                case evt_enable_notify: {
                    if (ota.state != 6){
                        Log.d(tag, "非预期的事件："+event+" "+ota.state);
                        return null;
                    }
                    timerStop(ota.timeout);
                    ota.timeout = null;
                    int status = (int) args[0];
                    if (status != BluetoothGatt.GATT_SUCCESS){
                        if(new Date().getTime() < ota.connectTime + 8000L){
                            System.out.println("写CCC失败");
                            GattInit();//尝试重连
                            mFlagConnect = true;
                            return null;
                        }
                        ota.otaConnectFailCallback(getString(R.string.failed_to_write_ccc_with_error_code)+"："+status,//"写CCC失败，错误码：" + status,
                                status);
                        return null;
                    }
                    // Connection set up; clearing connectTime ends the quiet-retry window, and
                    // control falls through into evt_cmd_complete to start the queries.
                    ota.state = 7;
                    ota.connectTime = 0;
                }
                //继续执行“cmd_complete”的处理

                case evt_cmd_complete: {
                    // Update states with updating cleared return to ready instead of continuing
                    // when their pending command completes or times out.
                    if(ota.state >= 15 && ota.state <= 20 && !ota.updating){
                        ota.state = 12;
                        break;
                    }
                    // Query order: app version (state 9), then stack version (10), then mode (11).
                    // If the firmware has no getAppVer record, getFrimVer (state 8) is used
                    // instead, which returns the version for the loaded firmware's type directly.
                    if (ota.state == 7) {
                        ota.state = 9;
                        if (!ota_cmd_send(cmd_getAppVer, 5000)) {
                            ota.state = 8;
                            ota_cmd_send(cmd_getFrimVer, 5000);
                        }
                        break;
                    }

                    if (ota.state == 9) {
                        // No arguments means the reply timed out. Each failure restarts the
                        // queries from state 7; after more than 10 the connection attempt fails.
                        if(args.length == 0){
                            ota.countError ++;
                            if(ota.countError > 10){
                                ota.countError = 0;
                                otaCmdFail(getString(R.string.failed_to_get_device_information_possible_firmware_does_not_match_the_product));//"获取设备信息失败，或许固件不匹配产品");
                                break;
                            }
                            ota.state = 7;
                            return otaMainLoop(evt_cmd_complete);
                        }
                        // Reply layout, little-endian 16-bit fields: bytes 0-1 opcode, 2-3 error
                        // code, 4-5 echoed op code (0 for the app version, 1 for the stack
                        // version), 6-7 version.
                        int error_code = u16((byte[])args[0],2);
                        int op_code = u16((byte[])args[0],4);
                        if (op_code == 0 && error_code == 0) {
                            ota.deviceInfo.appVer = u16((byte[])args[0],6);
                            ota.state = 10;
                            ota_cmd_send(cmd_getStckVer, 5000);
                            break;
                        }
                        ota.countError ++;
                        if(ota.countError > 10){
                            ota.countError = 0;
                            otaCmdFail(getString(R.string.get_device_information_error_response_code)+"："+error_code);//"获取设备信息错误，响应码：" + error_code);
                            break;
                        }
                        ota.state = 7;
                        return otaMainLoop(evt_cmd_complete);
                    }
                    if (ota.state == 8 || ota.state == 10) {
                        if(args.length == 0){
                            ota.countError ++;
                            if(ota.countError > 10){
                                ota.countError = 0;
                                otaCmdFail(getString(R.string.failed_to_get_device_information_possible_firmware_does_not_match_the_product));//"获取设备信息失败，或许固件不匹配产品");
                                break;
                            }
                            ota.state = 7;
                            return otaMainLoop(evt_cmd_complete);
                        }
                        if (ota.state == 10) {
                            int error_code = u16((byte[])args[0],2);
                            int op_code = u16((byte[])args[0],4);
                            if (op_code == 1 && error_code == 0) {
                                // deviceFirmVer is what evt_user_start_update compares with the
                                // firmware's version: frimType 0 selects the app version, anything
                                // else the stack version.
                                ota.deviceInfo.stackVer = u16((byte[])args[0],6);
                                //根据ota.frimInfo.frimType的类型选择deviceFirmVer
                                if(ota.frimInfo.frimType == 0){
                                    ota.deviceInfo.deviceFirmVer = ota.deviceInfo.appVer;
                                    System.out.println("ota.deviceInfo.deviceFirmVer = ota.deviceInfo.appVer;");
                                }
                                else{
                                    ota.deviceInfo.deviceFirmVer = ota.deviceInfo.stackVer;
                                    System.out.println("ota.deviceInfo.deviceFirmVer = ota.deviceInfo.stackVer;");
                                }
                            } else {
                                ota.countError ++;
                                if(ota.countError > 10){
                                    ota.countError = 0;
                                    otaCmdFail(getString(R.string.get_device_information_error_response_code)+"："+error_code);//"获取设备信息错误，响应码：" + error_code);
                                    break;
                                }
                                ota.state = 7;
                                return otaMainLoop(evt_cmd_complete);
                            }
                        } else {
                            int error_code = u16((byte[])args[0],2);
                            int op_code = u16((byte[])args[0],4);
                            // getFrimVer must echo the loaded firmware's type as its op code.
                            if (op_code == ota.frimInfo.frimType && error_code == 0) {
                                ota.deviceInfo.deviceFirmVer = u16((byte[])args[0],6);
                            } else {
                                ota.countError ++;
                                if(ota.countError > 10){
                                    ota.countError = 0;
                                    otaCmdFail(getString(R.string.get_device_information_error_response_code)+"："+error_code);//"获取设备信息错误，响应码：" + error_code);
                                    break;
                                }
                                ota.state = 7;
                                return otaMainLoop(evt_cmd_complete);
                            }
                        }
                        ota.state = 11;
                        ota_cmd_send(cmd_getMode, 5000);
                        break;
                    }
                    if (ota.state == 11) {
                        if(args.length == 0){
                            ota.countError ++;
                            if(ota.countError > 10){
                                ota.countError = 0;
                                otaCmdFail(getString(R.string.failed_to_get_device_information_possible_firmware_does_not_match_the_product));//"获取设备信息失败，或许固件不匹配产品");
                                break;
                            }
                            ota.state = 7;
                            return otaMainLoop(evt_cmd_complete);
                        }
                        // getMode's reply carries the work mode in bytes 2-3; no error code is
                        // checked.
                        ota.state = 12;
                        ota.deviceInfo.workMode = u16((byte[])args[0],2);

                        ota.otaConnectSuccessCallback();//回调外部连接成功
                        // otaConnectSuccessCallback has just run any reconnect hooks, which set
                        // updating during an update that needed a reboot; the update resumes only
                        // if the device came back in mode 1.
                        if(ota.updating) {
                            if (ota.deviceInfo.workMode != 1) {
                                ota.updating = false;
                                eventCallback.otaUpdateFailCallback(getString(R.string.switching_to_upgrade_mode_failed_please_manually_switch_and_try_again));//"切换到升级模式失败，请手动切换后重试");
                                break;
                            }
                            return otaMainLoop(evt_user_start_update, ota.updateRebootMode);
                        }

                        break;
                    }
                    // Reply to a reboot command: the device accepted it, so the link is dropped
                    // here and evt_device_disconnect completes the mode change in state 14. A
                    // timeout returns to ready with a failure.
                    if(ota.state == 13){
                        if(args.length == 0){
                            ota.state = 12;
                            ota.otaModeSetFailCallback(getString(R.string.the_remote_response_timed_out));//"远端回应超时");
                            break;
                        }

                        ota.state = 14;
                        if(ota.gatt != null){
                            ota.gatt.disconnect();
                            System.out.println("关闭连接");
                        }
                        break;
                    }
                    // Start of an update, or a restart after a lost-data report: send the update
                    // request.
                    if(ota.state == 15){
                        ota.state = 16;
                        ota_cmd_send(cmd_frimUpdReq, 5000);
                        break;
                    }
                    if(ota.state == 16){
                        if(args.length == 0){
                            ota.updating = false;
                            ota.state = 12;
                            eventCallback.otaUpdateFailCallback(getString(R.string.failed_to_send_upgrade_request));//"发送升级请求失败");
                            break;
                        }

                        {
                            int error_code = u16((byte[])args[0],2);
                            // Bytes 4-5 of the reply give a count of 4096-byte pages, and sending
                            // starts at that offset. Example: a count of 3 makes txSize 12288, and
                            // because it is above 0 the info commands are skipped.
                            int pat_size = u16((byte[])args[0],4);
                            if (error_code != 0) {
                                ota.updating = false;
                                ota.state = 12;
                                eventCallback.otaUpdateFailCallback(getString(R.string.device_refusal_upgrade_response_code)+"："+error_code);//"设备拒绝升级，响应码：" + error_code);
                                break;
                            }
                            ota.txSize = pat_size * 4096;
                        }
                        ota.lastTxSize = -100000000;
                        ota.txPackets = 0;
                        // frimData holds only the image part of the file, so this is the number of
                        // bytes to transfer.
                        ota.frimSize = ota.frimData.length;

                        ota.updInfIdx = 0;
                        if(ota.txSize > 0){
                            ota.state = 18;
                            return otaMainLoop(evt_cmd_complete);
                        }
                        ota.state = 17;
                        // Each frimUpdInf record is sent in turn, and each needs an error-free
                        // reply before the next.
                        ota_cmd_send(cmd_frimUpdInf, 5000, ota.updInfIdx);
                        break;
                    }
                    if(ota.state == 17){
                        if(args.length == 0){
                            ota.updating = false;
                            ota.state = 12;
                            eventCallback.otaUpdateFailCallback(getString(R.string.failed_to_send_upgrade_request));//"发送升级请求失败");
                            break;
                        }
                        {
                            int error_code = u16((byte[])args[0],2);
                            if (error_code != 0) {
                                ota.updating = false;
                                ota.state = 12;
                                eventCallback.otaUpdateFailCallback(getString(R.string.failed_to_send_upgrade_request_response_code)+"："+error_code);//"请求升级失败，响应码：" + error_code);
                                break;
                            }
                        }
                        ota.updInfIdx ++;
                        if(!ota_cmd_send(cmd_frimUpdInf, 5000, ota.updInfIdx)){
                            ota.state = 18;
                            return otaMainLoop(evt_cmd_complete);
                        }
                        break;
                    }
                    // Optional encryption setup: with no frimEncSet record, data transfer starts
                    // at once.
                    if(ota.state == 18){
                        ota.state = 19;
                        if(!ota_cmd_send(cmd_frimEncSet, 5000)){
                            ota.state = 20;
                            return otaMainLoop(evt_data_write_success);
                        }
                        break;
                    }
                    if(ota.state == 19){
                        if(args.length == 0){
                            ota.updating = false;
                            ota.state = 12;
                            eventCallback.otaUpdateFailCallback(getString(R.string.failed_to_send_encryption_request));//"发送加密请求失败");
                            break;
                        }
                        {
                            int error_code = u16((byte[])args[0],2);
                            if (error_code != 0) {
                                ota.updating = false;
                                ota.state = 12;
                                eventCallback.otaUpdateFailCallback(getString(R.string.failed_to_send_encryption_request_response_code)+"："+error_code);//"请求加密失败，响应码：" + error_code);
                                break;
                            }
                        }
                        ota.state = 20;
                        // evt_data_write_success starts the data stream without counting a write.
                        return otaMainLoop(evt_data_write_success);
                    }
                    // Register reply: bytes 2 and 3 give byte_select and the write flag, bytes 4-7
                    // and 8-11 the big-endian address and value. No reply within 5 s is reported
                    // as a likely wrong password.
                    if(ota.state == 21){
                        ota.state = 12;//回到命令状态
                        if(args.length == 0){
                            ota.state = 12;
                            eventCallback.otaRegValueCallback(getString(R.string.the_ota_password_may_be_incorrect),//"ota密码可能不正确",
                                    0, 0,0, 0);
                            break;
                        }
                        byte[] data = (byte[])(args[0]);
                        int byte_select = data[2];
                        int write = data[3];
                        int addr = be32(data, 4);
                        int val = be32(data, 8);
                        eventCallback.otaRegValueCallback(null,
                                addr, val,byte_select, write);
                    }
                    break;
                }

                case evt_write_success: {
                    // Write confirmations for commands are skipped; only data writes, sent with
                    // timeout 0, advance the transfer.
                    if(ota.charTimeout > 0) break;//与指令交互中忽略

                    // Example: mtu 247 adds 244 per packet; for a 1000-byte image txSize goes 244,
                    // 488, 732, 976, then 1220 capped to 1000.
                    ota.txSize += (ota.mtu - 3);
                    ota.txSize = ota.txSize > ota.frimSize ? ota.frimSize : ota.txSize;
                    ota.txPackets ++;
                }
                case evt_data_write_success:
                case evt_data_write_fail:
                case evt_report: {
                    if(ota.state != 20) {
                        Log.d(tag, "非预期的事件：" + event + " " + ota.state);
                        break;
                    }
                    if(event.equals(evt_report)){
                        // Report codes: 5 means data was lost, and the update restarts from the
                        // request so the device's page count decides where to resume; 8 means the
                        // image was accepted; 6 and 9 have their own messages; any other code is
                        // reported with its number.
                        int error_code = u16((byte[]) args[0], 2);
                        if(error_code == 5){
                            Log.d(tag, "数据丢包，正在重传");
                            //数据丢包
                            ota.state = 15;
                            return otaMainLoop(evt_cmd_complete);
                        }
                        String errMsg = null;
                        if(error_code == 6) {
                            errMsg = getString(R.string.flash_write_error);//"Flash写入错误";
                        }
                        else if(error_code == 9) {
                            errMsg = getString(R.string.firmware_validation_failed);//"固件校验失败";
                        }
                        else if(error_code != 8) {
                            errMsg = getString(R.string.device_error_response_code)+"："+error_code;//"设备错误，响应码：" + error_code;
                        }
                        // Success: report 100% (the only call where nowSize equals allSize),
                        // restore the device record a reconnect scan replaced, and reboot into the
                        // mode given to startUpdate without reconnecting; the hook keeps that
                        // mode-set result from the user.
                        if(errMsg == null){
                            //升级完成，重启进入指定模式
                            ota.state = 12;
                            ota.updating = false;
                            timerStop(ota.timeout);
                            ota.timeout = null;
                            mFlagUpgradation = true;
                            eventCallback.otaUpdateProgressCallback(ota.frimSize, ota.frimSize);
                            if(oldDeviceInfo != null) {//only a reconnect scan saved them
                                ota.deviceInfo = oldDeviceInfo;
                                ota.device = oldDevice;
                                oldDeviceInfo = null;
                            }
                            return otaMainLoop(evt_reboot_mode, ota.updateRebootMode, false, new ModeSetHookCallback(){
                                @Override
                                public void otaModeSetSuccessCallback() {
                                    ota.modeSetHookCallback = null;
                                    System.out.println("otaModeSetSuccessCallback");
                                }

                                @Override
                                public void otaModeSetFailCallback(String errMsg) {
                                    ota.modeSetHookCallback = null;
                                    System.out.println("otaModeSetFailCallback");
                                }
                            });
                        }
                        ota.updating = false;
                        ota.state = 12;
                        eventCallback.otaUpdateFailCallback(errMsg);
                        break;
                    }
                    else if(event.equals(evt_data_write_fail)){
                        ota.updating = false;
                        ota.state = 12;
                        eventCallback.otaUpdateFailCallback(getString(R.string.bluetooth_write_failed_error_code)+"："+(int)args[0]);//"蓝牙写入失败，错误码：" + (int)args[0]);
                        break;
                    }

                    // Progress is reported at least every 1024 bytes and again when at most one
                    // packet remains; the value is capped at frimSize - 1, leaving the full size
                    // for the success report.
                    if(ota.lastTxSize <= ota.txSize - 1024 || ota.frimSize - ota.txSize <= ota.mtu
                            && ota.frimSize != ota.txSize){
                        ota.lastTxSize = ota.txSize;
                        eventCallback.otaUpdateProgressCallback(ota.frimSize,
                                ota.txSize >= ota.frimSize ? ota.frimSize-1 : ota.txSize);
                    }

                    // Sends the next slice of at most mtu - 3 bytes to the data characteristic
                    // with no reply timeout; its write confirmation re-enters as evt_write_success
                    // and sends the following slice.
                    if(ota.txSize < ota.frimSize) {
                        ota.tailTimeout = 2000;
                        int tx_len = ota.frimSize - ota.txSize;
                        if (tx_len > ota.mtu - 3)
                            tx_len = ota.mtu - 3;
                        ota_write_char(Arrays.copyOfRange(ota.frimData, ota.txSize, ota.txSize + tx_len), 0);
                    }
                    else{
                        // All data sent: the last slice is written again after tailTimeout, and
                        // each such write's confirmation schedules another, so the last packet
                        // repeats every 500 ms until the device's success report stops the timer.
                        ota.timeout = timerStart(ota.tailTimeout, new TimeoutCallback(){
                            public void onTimeout(){
                                ota_write_char(Arrays.copyOfRange(ota.frimData,
                                        Math.max(0, ota.frimSize - (ota.mtu - 3)),
                                        ota.frimSize), 0);
                            }
                        });
                        ota.tailTimeout = 500;//设置为500毫秒
                    }
                    break;
                }

                // Report notifications are either the reply to the last command (its opcode plus
                // one), which cancels the reply timeout and goes to evt_cmd_complete with the
                // data, or an unsolicited transfer report; anything else is dropped.
                case evt_notify_value:{
                    byte[] data=(byte[])args[0];
                    int opcode=u16(data,0);
                    if(opcode==ota.opcode+1) {
                        timerStop(ota.timeout);
                        ota.timeout = null;
                        return otaMainLoop(evt_cmd_complete, data);
                    }
                    else if(opcode==CMD_CODE_TX_REPORT) {
                        return otaMainLoop(evt_report, data);
                    }
                    break;
                }

                // An update needs the ready state, a work mode of 0 or 1, and a firmware version
                // strictly above the device's; args[0] is the mode to reboot into after success.
                case evt_user_start_update: {
                    if (ota.state != 12) {
                        return getString(R.string.failed_to_start_update_with_status_not_allowed);//"请求升级失败，状态不允许";
                    }
                    if (ota.deviceInfo.workMode >= 2){
                        return getString(R.string.updates_are_only_allowed_in_normal_or_upgrade_mode);//"升级只支持正常模式或升级模式";
                    }
                    if (ota.frimInfo.frimVer <= ota.deviceInfo.deviceFirmVer){
                        return getString(R.string.the_firmware_version_is_less_than_or_equal_to_the_device_version_and_cannot_be_updated);//"固件版本小于等于设备版本，无法升级";
                    }
                    // Builds the address with each octet incremented by one, wrapping FF to 00 and
                    // keeping two upper-case hex digits; for example octets 09 and FF become 0A
                    // and 00. The reconnect scan also looks for this address.
                    mNewDevice="";
                    String[] newNum=ota.device.getAddress().split(":");
                    for(int i=0;i<newNum.length;i++) {
                        int nextNum=Integer.parseInt(newNum[i],16)+1;
                        if(nextNum>255)
                            nextNum=0;
                        if(nextNum<16) {
                            mNewDevice=mNewDevice+"0"+Integer.toHexString(nextNum).toUpperCase()+":";
                        }
                        else mNewDevice=mNewDevice+Integer.toHexString(nextNum).toUpperCase()+":";
                    }
                    mNewDevice=mNewDevice.substring(0,mNewDevice.length()-1);
                    System.out.println(mNewDevice);
                    ota.updateRebootMode = (int)args[0];
                    ota.abortUpdate = false;
                    // From normal mode the device is first rebooted into update mode with
                    // reconnection; the hook sets updating once the reconnect succeeds, and state
                    // 11 of evt_cmd_complete then re-enters this event in mode 1. Already in
                    // update mode, the update starts at once.
                    if (ota.deviceInfo.workMode == 0) {
                        return otaMainLoop(evt_reboot_mode, WORK_MODE_UPDATE, true, new ModeSetHookCallback(){
                            @Override
                            public void otaModeSetSuccessCallback() {
                                ota.modeSetHookCallback = null;
                                // An abort requested while rebooting keeps updating false, so the
                                // reconnect ends in the ready state.
                                if(ota.abortUpdate){
                                    ota.abortUpdate = true;
                                    return;
                                }
                                ota.updating = true;
                            }

                            @Override
                            public void otaModeSetFailCallback(String errMsg) {
                                ota.updating = false;
                                ota.modeSetHookCallback = null;
                                eventCallback.otaUpdateFailCallback(getString(R.string.switching_to_upgrade_mode_failed_please_manually_switch_and_try_again));//"切换到升级模式失败，请手动切换后重试");
                            }
                        });
                    } else if(ota.deviceInfo.workMode == 1) {//升级模式
                        ota.state = 15;
                        ota.updating = true;
                        return otaMainLoop(evt_cmd_complete);
                    }
                    break;
                }

                case evt_abort_update:{
                    // Before state 15 (still rebooting) only a flag is set for the mode-set hook
                    // to see; during states 15-20 the machine returns to ready and the pending
                    // timeout is cancelled.
                    if(ota.state < 15){
                        ota.abortUpdate = true;
                        break;
                    }
                    else if(ota.state <= 20){
                        ota.state = 12;
                        timerStop(ota.timeout);
                        ota.timeout = null;
                    }
                    ota.updating = false;
                    ota.abortUpdate = false;
                    break;
                }

                case evt_load_frimware: {
                    // The first load moves the state from 0 to 1, which evt_user_connect requires;
                    // reloading is refused once the link is set up (state 7 or above).
                    if(ota.state == 0) {
                        ota.state = 1;
                        ota.countError = 0;
                    }
                    else if(ota.state >= 7)
                        return getString(R.string.in_the_connected_state_reloading_the_firmware_is_not_allowed);
                    // Arguments come from load: info, the image bytes without the trailer, the
                    // command records with the custom slot at index 0, and the beacon record or
                    // null.
                    ota.frimInfo = (FrimInfo)(args[0]);
                    ota.frimData = (byte[])(args[1]);
                    ota.cmds = (FrimCmd[])(args[2]);
                    ota.otaBeaconCmd = (FrimCmd)(args[3]);

                    // A wake-up broadcast already running is restarted with the new firmware's
                    // beacon, or stopped and reported as failed if the new firmware has none.
                    if(leAdvertiserCallback != null) {
                        if(ota.otaBeaconCmd == null) {
                            otaBeaconStop();
                            eventCallback.otaBeaconFailCallback(getString(R.string.firmware_is_not_supported),//"该固件不支持该功能",
                                    -1);
                            return null;
                        }
                        otaBeaconStart();
                    }
                    break;
                }

            }
        }
        return null;
    }

    /*
     * 内部通用函数
     */
    private static void sleep(long milsec){
        // Sleeps on the calling thread; inside otaMainLoop it holds the class lock for the whole
        // pause.
        try {
            Thread.sleep(milsec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static ScanCallback leScanCallback;
    private static BluetoothLeScanner leScanner;

    /**
     * Walks the advertisement's AD structures (length byte, type byte, data) to the first that
     * carries version data: manufacturer data (type 0xff) of at least 10 bytes starting with fa
     * c0, the little-endian form of the 0xC0FA id otaBeaconStart advertises, or a type 0xef
     * structure of at least 8 bytes. appVer, stackVer and workMode are then read as little-endian
     * 16-bit values; with no match they stay -1.
     */
    public static DeviceInfo parseScanRecord(BluetoothDevice device, byte[] scanRecord) {
        DeviceInfo rslt = new DeviceInfo();
        if(device != null){
            rslt.addr = device.getAddress();
            rslt.name = device.getName();
        }

        int pos = 0;
        for (;;) {
            int length = u8(scanRecord,pos++);
            // A length running past the record, or a zero length, ends the walk with only name and
            // address filled in.
            if(length > scanRecord.length - pos || length == 0) return rslt;
            int type = u8(scanRecord,pos++);
            // length now counts only the data after the type byte.
            length--;

            if (type == 0xff && length >= 10
                    && u8(scanRecord,pos) == 0xfa
                    && u8(scanRecord,pos + 1) == 0xc0) {
                // Skips the two id bytes so pos points at appVer; for type 0xef the data starts
                // right away.
                pos += 2;
                break;
            }
            if (type == 0xef && length >= 8) {
                break;
            }
            pos += length;
        }
        // u8 yields 0 past the end of the array, so short data reads as zeros rather than
        // throwing.
        rslt.appVer = u16(scanRecord,pos);
        rslt.stackVer = u16(scanRecord,pos + 2);
        pos += 4;
        rslt.workMode = u16(scanRecord,pos);
        System.out.println("deviceInfo.appVer="+rslt.appVer+",deviceInfo.stackVer="+rslt.stackVer+",deviceInfo.workMode="+rslt.workMode);
        System.out.println("包大小="+scanRecord.length+"   ");
        for (byte b : scanRecord) {
            System.out.print(b+"  ");//打印 scanRecord 的值,可看广播包
        }
        System.out.println();
        return rslt;
    }
    /**
     * User-facing results. All methods except otaDeviceScanCallback are delivered through a
     * Handler, not on the Bluetooth or Timer thread that produced them.
     */
    public interface EventCallback{
        void otaDeviceScanCallback(DeviceInfo deviceInfo, BluetoothDevice device, int rssi);
        void otaBeaconSuccessCallback();
        void otaBeaconFailCallback(String errMsg, int errCode);
        void otaConnectFailCallback(String errMsg, int errCode);
        void otaConnectSuccessCallback(DeviceInfo deviceInfo);
        void otaDeviceInfoUpdateCallback(DeviceInfo deviceInfo);
        void otaDisconnect(String msg);
        void otaModeSetSuccessCallback();
        void otaModeSetFailCallback(String errMsg);
        void otaUpdateProgressCallback(int allSize, int nowSize);
        void otaUpdateFailCallback(String errMsg);
        void otaRegValueCallback(String errMsg, int addr, int val, int byte_select, int write);
    }
    /**
     * Set by setEventCallback; checked both when an event is queued and when it is delivered, so
     * clearing it drops events still pending.
     */
    private static EventCallback userEventCallback;
    /**
     * Internal dispatcher that otaMainLoop and the Ota methods call; it forwards each event to
     * userEventCallback.
     */
    static final EventCallback eventCallback = new EventCallback() {
        //通过Handler延迟把事件回调给用户
        abstract class delayCallbackMessage{
            public Message msg;
            /**
             * Each message carries the object that created it in msg.obj, and handleMessage runs
             * its callback, so event arguments are captured as final locals at post time.
             */
            public delayCallbackMessage(){
                msg = delayHandler.obtainMessage();
                msg.obj = this;
            }
            public abstract void callback();
        }
        // A Handler built with no Looper argument binds to the current thread's Looper; this one
        // is created during class initialisation, so events run on the thread that first used
        // WSOTAUtil, and that thread must have a Looper.
        private Handler delayHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ((delayCallbackMessage)msg.obj).callback();
            }
        };

        // Delivered directly on the scan callback thread, without the Handler.
        public void otaDeviceScanCallback(DeviceInfo deviceInfo, BluetoothDevice device, int rssi){
            if(userEventCallback != null)
                userEventCallback.otaDeviceScanCallback(deviceInfo, device, rssi);
        }
        public void otaBeaconSuccessCallback(){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaBeaconSuccessCallback();
                    }
                }.msg);
        }
        public void otaBeaconFailCallback(final String errMsg, final int errCode){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaBeaconFailCallback(errMsg, errCode);
                    }
                }.msg);
        }
        public void otaConnectSuccessCallback(final DeviceInfo deviceInfo){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaConnectSuccessCallback(deviceInfo);
                    }
                }.msg);
        }
        public void otaConnectFailCallback(final String errMsg, final int errCode){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaConnectFailCallback(errMsg, errCode);
                    }
                }.msg);
        }
        public void otaDeviceInfoUpdateCallback(final DeviceInfo deviceInfo){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaDeviceInfoUpdateCallback(deviceInfo);
                    }
                }.msg);
        }
        public void otaDisconnect(final String errMsg){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaDisconnect(errMsg);
                    }
                }.msg);
        }
        public void otaModeSetSuccessCallback(){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaModeSetSuccessCallback();
                    }
                }.msg);
        }
        public void otaModeSetFailCallback(final String errMsg){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaModeSetFailCallback(errMsg);
                    }
                }.msg);
        }
        public void otaUpdateProgressCallback(final int allSize, final int nowSize){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaUpdateProgressCallback(allSize, nowSize);
                    }
                }.msg);
        }
        public void otaUpdateFailCallback(final String errMsg){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaUpdateFailCallback(errMsg);
                    }
                }.msg);
        }
        public void otaRegValueCallback(final String errMsg, final int addr, final int val,final int byte_select,
                                                       final int write){
            if(userEventCallback != null)
                delayHandler.sendMessage(new delayCallbackMessage(){
                    public void callback(){
                        if(userEventCallback != null)
                            userEventCallback.otaRegValueCallback(errMsg, addr, val, byte_select, write);
                    }
                }.msg);
        }
    };

    private static BluetoothLeAdvertiser leAdvertiser;
    private static AdvertiseCallback leAdvertiserCallback;

    /**
     * Starts a connectable, high-power, low-latency advertisement whose manufacturer data (id
     * 0xC0FA) is the frimOtaBcn record's bytes, after checking that firmware is loaded, it has
     * such a record, Bluetooth is on and LE advertising is available. Failures go to
     * otaBeaconFailCallback with code -3, -4 or -1.
     */
    public static void otaBeaconStart(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(ota.cmds == null){
            eventCallback.otaBeaconFailCallback(getString(R.string.please_load_the_firmware_first),-3);//"请先加载固件", -3);
            return;
        }
        if(ota.otaBeaconCmd == null){
            eventCallback.otaBeaconFailCallback(getString(R.string.the_firmware_does_not_support_this_feature),-4);//"该固件不支持此功能", -4);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            eventCallback.otaBeaconFailCallback(getString(R.string.please_turn_on_bluetooth),-1);//"请开启蓝牙", -1);
            return;
        }
        if(leAdvertiser == null
                && (leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser()) == null){
            eventCallback.otaBeaconFailCallback(getString(R.string.bluetooth_does_not_support_le_broadcasting), -1);//"蓝牙不支持le广播", -1);
            return;
        }
        // Any earlier advertisement is stopped first; a non-null leAdvertiserCallback is also what
        // evt_load_frimware takes to mean the beacon is running.
        if(leAdvertiserCallback != null) {
            leAdvertiser.stopAdvertising(leAdvertiserCallback);
        }
        leAdvertiser.startAdvertising(new AdvertiseSettings.Builder()
                        .setConnectable(true)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).build()
                ,new AdvertiseData.Builder()
                        .addManufacturerData(0xC0FA, ota.otaBeaconCmd.cmd).build()
                ,leAdvertiserCallback = new AdvertiseCallback() {
                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        eventCallback.otaBeaconSuccessCallback();
                    }

                    @Override
                    public void onStartFailure(int errorCode) {
                        // When the stack reports one already running, the advertisement is stopped
                        // and started once more.
                        if(errorCode == ADVERTISE_FAILED_ALREADY_STARTED){
                            otaBeaconStop();
                            otaBeaconStart();
                            return;
                        }
                        eventCallback.otaBeaconFailCallback(getString(R.string.failed_to_turn_on_wake_up_broadcast_error_code)+"："+errorCode, errorCode);//"开启唤醒广播失败，错误码：" + errorCode, errorCode);
                    }
                });
    }
    /**
     * Clearing the callback marks the beacon as off for evt_load_frimware and otaBeaconStart.
     */
    public static void otaBeaconStop(){
        if(leAdvertiserCallback != null) {
            leAdvertiser.stopAdvertising(leAdvertiserCallback);
            leAdvertiserCallback = null;
        }
    }

    private static class CharArgs{
        public boolean valid;
        public int timeout;
        public byte[] data;
    }

    /**
     * Reads an unsigned byte, returning 0 for any position past the end.
     */
    private static int u8(byte[] data, int pos){
        if(pos >= data.length) return 0;
        int ret = data[pos];
        if(ret >= 0) return ret;
        return ret + 256;
    }
    /**
     * Little-endian 16-bit read; for example bytes 07 d9 give 0xd907.
     */
    private static int u16(byte[] data, int pos){
        int ret = u8(data, pos);
        return ret | (u8(data, pos + 1) << 8);
    }
    /**
     * Big-endian 32-bit read; for example 00 00 12 34 gives 0x1234. A top byte of 0x80 or more
     * makes the Java int negative.
     */
    private static int be32(byte[] data, int pos){
        int ret = u8(data, pos) << 24;
        ret |= (u8(data, pos + 1) << 16);
        ret |= (u8(data, pos + 2) << 8);
        return ret | u8(data, pos + 3);
    }
    /**
     * One byte of CRC-16-CCITT (polynomial 0x1021 = 4129, most significant bit first) done as two
     * 4-bit steps: the high nibble of the byte XORed with the top of the CRC, then the low nibble.
     * The result is kept to 16 bits.
     */
    private static int crc16_ccitt(byte value, int crc)
    {
        int i = 0xFF & value;
        int j = (crc >> 8 ^ i) & 0xffff;
        crc = ((crc & 0xffff) << 4) ^ (j >> 4) * 4129;
        crc &= 0xffff;
        i = (i ^ crc >> 12) & 0xf;
        return ((crc << 4) ^ i * 4129) & 0xffff;
    }
    /**
     * Runs len bytes from pos through crc16_ccitt starting from the given crc, so calls can be
     * chained over separate pieces of data, as evt_reg_op does.
     */
    private static int crc16_ccitt_calc(byte[] data, int pos, int len, int crc){
        while(len-- > 0){
            crc = crc16_ccitt(data[pos++], crc);
        }
        return crc;
    }

    //从末尾向前计算CRC
    private static int crc16_ccitt_inv_calc(byte[] data, int pos, int len, int crc){
        // Same CRC over data[pos .. pos+len-1] taken from the last byte back to the first; load
        // uses it as a second, order-reversed check of the file.
        pos--;
        for(; len > 0; len--){
            crc = crc16_ccitt(data[pos + len], crc);
        }
        return crc;
    }
    /**
     * Reads a zero-terminated UTF-8 name of at most maxlen bytes starting at pos; load uses it for
     * the 11-byte name field of each command record.
     */
    private static String cstr2str(byte[] data, int pos, int maxlen){
        int len = 0;
        while(data[pos + len] != 0 && len < maxlen){
            len++;
        }
        data = Arrays.copyOfRange(data, pos, pos + len);
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Each call starts a new Timer thread that runs the callback once after timeout ms and then
     * cancels itself so the thread ends. The callback runs only if isValid is still true, which
     * timerStop clears.
     */
    private static TimeoutCallback timerStart(int timeout, final TimeoutCallback callback){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();//one shot: its thread ends after this run
                if(callback.isValid) callback.onTimeout();
            }
        }, timeout);

        callback.isValid = true;
        callback.timer = timer;
        return callback;
    }
    /**
     * Accepts null, so ota.timeout can be passed whether or not a timer is armed.
     */
    private static void timerStop(TimeoutCallback timer){
        if(timer != null){
            timer.isValid = false;
            timer.timer.cancel();
            timer.timer = null;
        }
    }
    /**
     * A positive timeout writes a command to the control characteristic and arms a reply timer
     * that fires evt_cmd_complete with no data; timeout 0 writes image data to the data
     * characteristic. Both use write-without-response.
     */
    private static void ota_write_char(final byte[] data, final int timeout){
        BluetoothGattCharacteristic char_obj = null;
        if(timeout > 0)
            char_obj = ota.controlChar;
        else
            char_obj = ota.dataChar;

        char_obj.setValue(data);
        char_obj.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean b=ota.gatt.writeCharacteristic(char_obj);
        // When the stack refuses the write, it is retried with the same data after 200 ms; this
        // replaces ota.timeout.
        if(!b){
            timerStop(ota.timeout);
            ota.timeout = timerStart(200, new TimeoutCallback() {
                @Override
                public void onTimeout() {
                    ota_write_char(data, timeout);
                }
            });
            return;
        }
        // Recorded only once the write is accepted, so evt_write_success can tell command writes
        // (positive) from data writes (0).
        ota.charTimeout = timeout;
        if(timeout > 0) {
            ota.timeout = timerStart(timeout, new TimeoutCallback() {
                @Override
                public void onTimeout() {
                    ota.timeout = null;
                    otaMainLoop(evt_cmd_complete);
                }
            });
        }
    }
    private static BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Both connect and disconnect go straight into the state machine; on disconnect the
            // gatt is closed here before evt_device_disconnect sees it.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                otaMainLoop(evt_device_connected);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                System.out.println("device_disconnected" + "  status=" + status + ", ota.state=" + ota.state + ",  ota.updating=" + ota.updating);
                gatt.close();
                otaMainLoop(evt_device_disconnect, status);//当设备已连接时，存在断开的可能
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            System.out.println("onServicesDiscovered = " + status);
            List<BluetoothGattService> services = gatt.getServices();
            for(BluetoothGattService mBluetoothGattService:services){
                System.out.println("service = "+mBluetoothGattService.getUuid().toString());
            }
            // OTA setup runs first, then the extra notifications from mUUIDArray; their descriptor
            // writes also reach onDescriptorWrite, which ignores any not belonging to the report
            // characteristic.
            otaMainLoop(evt_service_found, status);

            if (mUUIDArray==null) return;
            
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (String[] uuid : mUUIDArray) {
                BluetoothGattService mBluetoothGattService=ota.gatt.getService(UUID.fromString(uuid[0]));
                if (mBluetoothGattService==null) continue;
                for(int i=1;i<uuid.length;i++) {
                    BluetoothGattCharacteristic characteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(uuid[i]));
					
                    // Only when local notification is enabled is the characteristic passed out and
                    // its CCC descriptor written, with 100 ms between writes.
                    if(ota.gatt.setCharacteristicNotification(characteristic, true)){
                        if (otaCharacteristicAndDataCallback != null)
                            otaCharacteristicAndDataCallback.sendCharacteristic(ota.gatt, characteristic);//特征值回调给外部

                        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                if (!descriptor.getUuid().toString().equals("00002902-0000-1000-8000-00805f9b34fb")) continue;
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                ota.gatt.writeDescriptor(descriptor);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        }
		
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (otaCharacteristicAndDataCallback != null) {
                otaCharacteristicAndDataCallback.sendDataCharacteristic(characteristic);
            }
        }
		
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only OTA writes are tracked; status 0 is GATT_SUCCESS.
            if(characteristic == ota.dataChar || characteristic == ota.controlChar) {
                if (status == 0) {
                    otaMainLoop(evt_write_success, null, 0);
                } else {
                    otaMainLoop(evt_data_write_fail, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Report characteristic notifications feed evt_notify_value; all others go to
            // otaCharacteristicAndDataCallback.
            if(characteristic == ota.reportChar) {
                byte[] value = characteristic.getValue();
                String data = characteristic.getUuid() + " 接收到：";
                for (int i = 0; i < value.length; i++) {
                    int b = value[i];
                    if (b < 0) b += 256;
                    data += " " + Integer.toHexString(b);
                }
                System.out.println(data);
                otaMainLoop(evt_notify_value, characteristic.getValue());
            }
            else{
                //若不是ota通知的广播则回调给外部
                if (otaCharacteristicAndDataCallback != null) {
                    otaCharacteristicAndDataCallback.sendDataCharacteristic(characteristic);
                }
            }
            // mFlag, set before a fission reboot, prints the first notification value that
            // follows, from any characteristic, and is then cleared.
            if (ota.mFlag == true) {
                //打印characteristic.getValue()
                ota.mFlag = false;
                System.out.print("characteristic.getValue():");
                for (byte byteChar : characteristic.getValue()) {
                    int print=byteChar;
                    if(print<0) print+=256;
                    System.out.print(Integer.toHexString(print)+"  ");
                }
                System.out.println();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            System.out.println("BluetoothGattDescriptor.getUuid():"+descriptor.getUuid().toString()+"\nBluetoothGattDescriptor.describeContents():"+descriptor.describeContents()+"\nBluetoothGattDescriptor.getValue():"+descriptor.getValue());
            System.out.println("BluetoothGattDescriptor.getCharacteristic().getUuid():"+descriptor.getCharacteristic().getUuid().toString()+"\nBluetoothGattDescriptor.getCharacteristic().describeContents():"+descriptor.getCharacteristic().describeContents());
            System.out.println("status = "+status);
            // Only the report characteristic's descriptor matters: a failed write is simply
            // repeated, a success becomes evt_enable_notify.
            if(descriptor.getCharacteristic().getUuid().toString().equals("0000fab3-0000-1000-8000-00805f9b34fb")) {

                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        return;
                    }
                otaMainLoop(evt_enable_notify, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(tag, "MTU：" + mtu + " status：" + status);
            // The status is ignored and the granted MTU taken as is, capped at 247 in
            // evt_mtu_exchange. An answer arriving after the 4 s fallback is dropped there because
            // the state is no longer 4.
            otaMainLoop(evt_mtu_exchange, mtu);
        }
    };

//******************************************外部主程序接口******************************************//
    public static void scanStart() {
        // Restarts from scratch: any running user scan is stopped first.
        scanStop();

        // Scans all LE devices at low latency and passes every result with a name and a non-empty
        // record, parsed by parseScanRecord, to otaDeviceScanCallback. Nothing starts if Bluetooth
        // is off or unavailable or no LE scanner exists; the scanner is cached after the first
        // call.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null
                || !mBluetoothAdapter.isEnabled()
                || leScanCallback != null) {
            return;
        }
        if(leScanner == null){
            if(mBluetoothAdapter != null )
                leScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if(leScanner == null){
                return;
            }
        }
        leScanCallback = new ScanCallback(){
            public void onScanResult(int callbackType, final ScanResult result){
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                byte[] scanRecord = result.getScanRecord().getBytes();
                if (device.getName() != null && scanRecord != null && scanRecord.length > 0) {
                    DeviceInfo deviceInfo = parseScanRecord(device, scanRecord);
                    
                    eventCallback.otaDeviceScanCallback(deviceInfo, device, rssi);
                }

            }
            // Batched results are handled one by one like single results.
            public void onBatchScanResults(List<ScanResult> results) {
                for (int i = 0; i < results.size(); i++) {
                    onScanResult(0, results.get(i));
                }
            }
            // Clearing the callback lets the next scanStart start again.
            public void onScanFailed(int errorCode) {
                leScanCallback = null;
                System.out.println("onScanFailed : 0x" + Integer.toHexString(errorCode));
            }
        };
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();

        leScanner.startScan(null, scanSettings, leScanCallback);
    }
    /**
     * Stops only the scan started by scanStart; the reconnect scan is stopped by deviceDisconnect
     * or onConnectBoot.
     */
    public static void scanStop(){
        if(leScanCallback != null){
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
            leScanCallback = null;
        }
    }

    /**
     * Checks a firmware file and loads it. The trailer is read back from the end as little-endian
     * 16-bit fields: a reverse-order CRC at size-2, a forward CRC at size-4, a marker that must
     * equal 0x89dd at size-6, signed_len at size-8, version at size-10, type at size-12, product
     * id at size-14, vendor id at size-16. The last signed_len bytes hold 32-byte command records
     * and these fields. Returns an error string, or otaMainLoop's result, null on success.
     */
    public static String load(byte[] frimData){

        if (frimData == null || frimData.length < 12){
            System.out.println("固件长度信息错误");
            return getString(R.string.the_firmware_is_null_or_too_small);//"固件为空或过小");
        }

        int fsize = frimData.length;
        int signed_len;
        int ver;
        FrimCmd otaBeaconCmd = null;

        {
            if(u16(frimData, fsize - 6) != 0x89dd){
                System.out.println("固件格式信息错误");
                return getString(R.string.firmware_check_error_not_ota_firmware_format);//"固件检验错误，非ota固件格式"
            }
            // The CRC at size-2 covers bytes 0 to size-3 taken in reverse order, so it also covers
            // the forward CRC stored at size-4.
            if(crc16_ccitt_inv_calc(frimData, 0, fsize - 2, 0) != u16(frimData, fsize - 2)){
                System.out.println("固件格式信息错误");
                return getString(R.string.firmware_check_error_not_ota_firmware_format);//"固件检验错误，非ota固件格式"
            }
            if(crc16_ccitt_calc(frimData, 0, fsize - 4, 0) != u16(frimData, fsize - 4)){
                System.out.println("固件格式信息错误");
                return getString(R.string.firmware_check_error_not_ota_firmware_format);//"固件检验错误，非ota固件格式"
            }

            signed_len = u16(frimData, fsize - 8);
            ver = u16(frimData, fsize - 10);
        }

        FrimInfo frimInfo = new FrimInfo();
        {
            frimInfo.frimType = u16(frimData, fsize - 12);
            frimInfo.frimVer = ver;
            frimInfo.frimProductId = u16(frimData, fsize - 14);
            frimInfo.frimVendorId = u16(frimData, fsize - 16);

            // Everything before the signed block is the image sent to the device; it must be a
            // multiple of 4 bytes.
            frimInfo.frimSize = fsize - signed_len;
        }
        FrimCmd[] frimCmd;
        {
            boolean have_bcn = false;
            // Space for command records: signed_len minus 12, rounded down to whole 32-byte
            // records. Example: signed_len 140 gives 128, that is 4 records; at least one is
            // required.
            int cmd_len = signed_len - 12;
            cmd_len -= cmd_len % 32;
            if(signed_len > fsize
                    || frimInfo.frimSize % 4 != 0
                    || cmd_len == 0) {
                System.out.println("固件块信息错误");
                return getString(R.string.ota_firmware_information_block_error);//"ota固件信息块错误";
            }
            int cmd_count = cmd_len/32;
            // Slot 0 is reserved for the custom command whose bytes evt_reg_op fills in at send
            // time.
            frimCmd = new FrimCmd[cmd_count + 1];
            //custom作为开头的指令
            frimCmd[0] = new FrimCmd();//第一个是frimCmd[0]
            frimCmd[0].name = cmd_custom;
            frimCmd[0].cmd = new byte[0];

            int cppos = frimInfo.frimSize;
            int len;
            for(int pos1=0,pos2=1;pos1<cmd_len; pos1+=32,pos2++){//此处pos1走cmd_len长度  pos2走cmd_count长度
                frimCmd[pos2] = new FrimCmd();
                // Record layout: bytes 0-10 a zero-terminated name, byte 11 the command length (4
                // to 20), bytes 12 onward the command written to the control characteristic.
                frimCmd[pos2].name = cstr2str(frimData, cppos, 11);
                len = frimData[cppos + 11];
                if(len > 20 || len < 4 || frimCmd[pos2].name == null){
                    System.out.println("固件信息错误");
                    return getString(R.string.ota_firmware_information_block_error);//"ota固件信息块错误";
                }
                frimCmd[pos2].cmd = Arrays.copyOfRange(frimData,
                        cppos + 12, cppos + 12 + len);//此处获得的即为fab1中所写命令
                // frimEncrypt records whether a frimEncSet record exists, and the first frimOtaBcn
                // record becomes the wake-up beacon. Duplicate names are kept, and ota_cmd_send
                // picks among them by position.
                if(!have_bcn && frimCmd[pos2].name.equals(cmd_frimEncSet)) have_bcn = true;
                if(otaBeaconCmd == null && frimCmd[pos2].name.equals(cmd_frimOtaBcn)) otaBeaconCmd = frimCmd[pos2];
                cppos += 32;
            }
            frimInfo.frimEncrypt = have_bcn;
            //未检查器存在自定义命令不支持的情况，或重复的情况
        }
        System.out.println("固件校验通过");
        // Only the image part of the file is kept as frimData; evt_load_frimware refuses the load
        // once a link is set up.
        return otaMainLoop(evt_load_frimware, frimInfo, Arrays.copyOfRange(frimData, 0, frimInfo.frimSize),
                frimCmd, otaBeaconCmd);
    }

    /**
     * Returns a copy of the loaded firmware info, or null before any successful load.
     */
    public static FrimInfo getFrimwareInfo(){
        FrimInfo rslt = null;
        if(ota.frimInfo != null){
            rslt = ota.frimInfo.clone();
            System.out.println("获取固件信息成功");
        }
        else System.out.println("获取固件信息失败");
        return rslt;
    }

    /**
     * Requires loaded firmware. Any existing session is torn down first so the state is 1, which
     * evt_user_connect needs; the outcome arrives later through otaConnectSuccessCallback or
     * otaConnectFailCallback.
     */
    public static String deviceConnect(Context context, BluetoothDevice device){
        if(ota.cmds == null) {
            System.out.println("未加载固件，退出连接");
            return getString(R.string.please_load_the_firmware_first);//"请先加载固件";
        }
        System.out.println("信息获取成功，关闭连接，等待ota模式连接");
        deviceDisconnect();
        return otaMainLoop(evt_user_connect, context, device);

    }
    /**
     * Ends the session without a callback: stops the reconnect scan, closes the gatt and resets
     * state, hooks and the pending timeout.
     */
    public static void deviceDisconnect(){
        if(bluetoothAdapter!=null)bluetoothAdapter.getBluetoothLeScanner().stopScan(scanOTACallback);
        if (ota.gatt != null) {
            ota.gatt.close();
            ota.gatt.close();
            ota.gatt.close();
        }
        ota.state = 1;
        ota.countError = 0;
        ota.connectTime = 0;
        ota.updating = false;
        ota.abortUpdate = false;
        ota.connectHookCallback = null;
        ota.modeSetHookCallback = null;
        timerStop(ota.timeout);
        ota.timeout = null;
        System.out.println("断开连接");
    }



    /**
     * mode is 0 normal, 1 update, 2 fission or 3 force fission, other values rebooting to normal;
     * reconnect asks for a scan and reconnect after the reboot. Needs the ready state; the outcome
     * comes through otaModeSetSuccessCallback or otaModeSetFailCallback.
     */
    public static String rebootToMode(int mode, boolean reconnect){
        if(ota.cmds == null) {
            return getString(R.string.please_load_the_firmware_first);//"请先加载固件";
        }
        return otaMainLoop(evt_reboot_mode, mode, reconnect);
    }

    /**
     * endToMode is the mode the device is rebooted into after a successful update. Needs the ready
     * state and a firmware version above the device's; progress and failure arrive through
     * EventCallback.
     */
    public static String startUpdate(int endToMode){
        if(ota.cmds == null) {
            return getString(R.string.please_load_the_firmware_first);//"请先加载固件";
        }
        return otaMainLoop(evt_user_start_update, endToMode);
    }
    /**
     * Stops an update in progress, or marks one still waiting on the reboot into update mode as
     * cancelled.
     */
    public static void abortUpdate(){
        otaMainLoop(evt_abort_update);
    }

    public static void setEventCallback(EventCallback eventCallback){
        userEventCallback = eventCallback;
    }

    /**
     * Writes val to register addr; pass must be the 12-byte password. The reply arrives through
     * otaRegValueCallback.
     */
    public static String writeReg(byte[] pass, int addr, int byte_select, int write, int val){
        return otaMainLoop(evt_reg_op, pass, addr, byte_select, write, val);
    }
    /**
     * Reads register addr with the 12-byte password; the value arrives through
     * otaRegValueCallback.
     */
    public static String readReg(byte[] pass, int addr, int byte_select, int write){
        return otaMainLoop(evt_reg_op, pass, addr, byte_select, write);
    }

    /**
     * Needs mContext; without it every message is the same fixed reminder to pass a Context.
     */
    private static String getString(int id){
        return mContext != null ? mContext.getString(id) : "请在ota库初始化时传入Context对象！";
    }

}
