/*
 * Scans for nearby BLE devices, lists those whose name contains a fixed model string, and, when
 * one is tapped, connects to it, binds a pass-through service with read and write characteristics,
 * and sends a first read command. The flow is onResume → ChikcBlue → searchDevice →
 * mSearchResponse, which fills bleDeviceList. A tap then sets nowSelectDevice and runs
 * connectDevice → getProFileInfo, which requests notifications; mNotifyRsp then sends the query
 * and feeds incoming notifications to analysisData. The shared SendDataHelper singleton receives
 * the UUIDs, the device and the current address. A MessageInfo event with iCode 9 and
 * iMoveLocation 4 from the selected device opens MainControlActivity, while a COMMAND_SEND_TIMEOUT
 * broadcast disconnects and rescans.
 */
package com.lanreFen

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.inuker.bluetooth.library.utils.ByteUtils
import com.lanreFen.adapter.BLE_DeviceAdapter
import com.lanreFen.controlInfo.MainControlActivity
import com.lanreFen.data.BaseVolume
import com.lanreFen.data.CmdDataType
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.MessageWrap
import com.lanreFen.data.SendDataHelper

import java.util.UUID

import kotlinx.android.synthetic.main.activity_ble_wifi_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BLEDeviceListActivity : BaseActivity() {
    /**
     * Stops scanning and sending, and releases the listeners and receiver registered in onCreate;
     * the selected device is disconnected only if one was ever tapped.
     */
    override fun onDestroy() {
        super.onDestroy()
        ClientManager.getClient().stopSearch()
        ClientManager.getClient().unregisterBluetoothStateListener(mBluetoothStateListener)
        SendDataHelper.sharedInstance(activityContext).StopSend()
        unregisterReceiver(broadcastReceiver)
        // nowSelectDevice is lateinit and assigned only on a list tap, so reading it before then
        // would throw UninitializedPropertyAccessException.
        if (this::nowSelectDevice.isInitialized) {
            ClientManager.getClient()
                .unregisterConnectStatusListener(nowSelectDevice.address, mConnectStatusListener)
            ClientManager.getClient().disconnect(nowSelectDevice.address)
        }
    }

    lateinit var bleDeviceadapter: BLE_DeviceAdapter
    var bleDeviceList: ArrayList<SearchResult> = ArrayList()
    /**
     * True from the moment notifications are enabled until the device-number reply arrives; both
     * the timeout receiver and the EventBus handler act only while it is set.
     */
    var isQueryNumber = false
    /**
     * mService, mCharacterRead and mCharacterWrite are filled by getProFileInfo; onNotify uses the
     * first two to ignore notifications from other characteristics.
     */
    private var mService: UUID? = null
    private var mCharacterRead: UUID? = null
    private var mCharacterWrite: UUID? = null
    lateinit var nowSelectDevice: SearchResult

    // 透传服务及读写特征的UUID
    private val UUID_BY_SERVER_3432 = "0000fff0-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_READ_3432 = "0000fff1-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_WRITE_3432 = "0000fff2-0000-1000-8000-00805f9b34fb"

    /**
     * Scanning does not start here; onResume starts it through ChikcBlue each time the screen
     * comes to the front.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_wifi_list)

        initUI()
        ClientManager.getClient().registerBluetoothStateListener(mBluetoothStateListener)

        bindReceiver()

    }

    private val mBluetoothStateListener = object : BluetoothStateListener() {
        override fun onBluetoothStateChanged(openOrClosed: Boolean) {
            BluetoothLog.v(java.lang.String.format("onBluetoothStateChanged %b", openOrClosed))
        }
    }

   /**
    * Reacts only to COMMAND_SEND_TIMEOUT, which carries the address in DEVICE_ID; any other action
    * falls through the when without effect.
    */
   val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            when (intent!!.action!!) {
                "COMMAND_SEND_TIMEOUT" -> {
                    val deviceID: String? = intent.getStringExtra("DEVICE_ID")
                    // isQueryNumber is set only after a device has been tapped, so nowSelectDevice
                    // is already initialized when it is compared here.
                    if (isQueryNumber && deviceID == nowSelectDevice.address) { //如果没有回复，就断开重启扫描
                        ClientManager.getClient().disconnect(nowSelectDevice.address)
                        bleDeviceList.clear()
                        bleDeviceadapter.updateList(bleDeviceList)
                        searchDevice()
                    }
                }
            }
        }
    }

    private fun bindReceiver() {
        val filter = IntentFilter()
        filter.addAction("COMMAND_SEND_TIMEOUT")
        // Registered on activityContext and removed in onDestroy, so it stays active while the
        // activity is paused.
        activityContext.registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Allows up to 3 connect attempts with a 20 s timeout each, then up to 3 service-discovery
     * attempts with a 10 s timeout each.
     */
    private fun connectDevice() {
        val options = BleConnectOptions.Builder()
            .setConnectRetry(3)
            .setConnectTimeout(20000)
            .setServiceDiscoverRetry(3)
            .setServiceDiscoverTimeout(10000)
            .build()
        ClientManager.getClient().connect(nowSelectDevice.address, options, object : BleConnectResponse {
            override fun onResponse(code: Int, data: BleGattProfile?) {
                BluetoothLog.v(java.lang.String.format("profile:\n%s", data))
                // On success it asks for a 512-byte MTU and then scans the profile at once; the
                // MTU result arrives later in mMtuResponse and does not hold up the rest of the
                // flow.
                if (code == Code.REQUEST_SUCCESS) {
                    Log.e("BlueDeviceListActivity", "连接成功，获取并绑定通道！")
                    loadingDialog.showAndMsg(getString(R.string.huoqu_tongdao))
                    ClientManager.getClient()
                        .requestMtu(nowSelectDevice.address, 512, mMtuResponse) //重设MTU
                    getProFileInfo(data!!)
                } else {
                    Log.e("BlueDeviceListActivity", "连接失败，code：${Code.toString(code)}")
                    showToast(getString(R.string.lianjie_shibai) + "，code：${Code.toString(code)}")
                    ClientManager.getClient().disconnect(nowSelectDevice.address)
                }
            }
        })
    }

    /**
     * Takes only the first service whose UUID matches UUID_BY_SERVER_3432, case-insensitively, and
     * records its read and write characteristics both here and in SendDataHelper. Each missing
     * piece triggers its own disconnect and toast. If the service is absent, all three flags stay
     * false, so all three branches run.
     */
    private fun getProFileInfo(data: BleGattProfile) {
        var isServerUUID = false
        var isReadUUID = false
        var isWriteUUID = false
        cancel@ for (service in data.services) {
            if (service.uuid.toString().equals(UUID_BY_SERVER_3432, ignoreCase = true)) {
                this.mService = service.uuid
                SendDataHelper.sharedInstance(activityContext).mService = service.uuid
                isServerUUID = true
                for (character in service.characters) {
                    if (character.uuid.toString().equals(UUID_BY_READ_3432, ignoreCase = true)) {
                        isReadUUID = true
                        this.mCharacterRead = character.uuid
                        SendDataHelper.sharedInstance(activityContext).mCharacterRead = character.uuid
                        // The result of enabling notifications comes back in
                        // mNotifyRsp.onResponse, which is where the first command is sent.
                        ClientManager.getClient()
                            .notify(nowSelectDevice.address, this.mService, this.mCharacterRead, this.mNotifyRsp)
                    } else if (character.uuid.toString()
                            .equals(UUID_BY_WRITE_3432, ignoreCase = true)
                    ) {
                        isWriteUUID = true
                        this.mCharacterWrite = character.uuid
                        SendDataHelper.sharedInstance(activityContext).mCharacterWrite = character.uuid
                    }
                }
                break@cancel
            }
        }
        if (!isServerUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(nowSelectDevice.address)
            showToast(getString(R.string.weizhaodao_touchuan))
        }
        if (!isReadUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(nowSelectDevice.address)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isReadUUID = $isReadUUID")
        }
        if (!isWriteUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(nowSelectDevice.address)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isWriteUUID = $isWriteUUID")
        }
    }

    /**
     * Only logs or shows a toast; the connection proceeds whether the MTU change succeeds or
     * fails.
     */
    private val mMtuResponse: BleMtuResponse = object : BleMtuResponse {
        override fun onResponse(code: Int, data: Int?) {
            if (code == Code.REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "request mtu success,!!!!!!!!! MTU = $data!!!!!!!!")
            } else {
                showToast("request mtu failed")
            }
        }

    }

    private val mNotifyRsp: BleNotifyResponse = object : BleNotifyResponse {

        // Notifications are handled on the UI thread, so strOldBuffer in analysisData is only
        // changed from that one thread.
        override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
            if (service == mService && character == mCharacterRead) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The parser below reads this string as two characters per byte, so each
                        // byte of value adds two characters to the buffer.
                        var str = ByteUtils.byteToString(value)
                        str = str.toLowerCase() // 返回的数据
                        Log.e("BlueDeviceListActivity", "接收蓝牙数据:" + str + "，Length：" + str.length)

                        // Passes the raw bytes to receivers in the same package before they are
                        // parsed here.
                        sendBroadcast(
                            Intent("BROADCAST_RECVPIPE").setPackage(packageName).putExtra(
                                "BROADCAST_RECVPIPE",
                                value
                            )
                        )
                        analysisData(str)
                    }
                }
                );
            }
        }

        // When notifications are enabled, it stores the selected address and the device's stored
        // number in SendDataHelper's static fields, then starts sending the read command for
        // db_TempParam.
        override fun onResponse(code: Int) {
            if (code == Code.REQUEST_SUCCESS) {
                Log.e("BlueDeviceListActivity", "接收广播已开启！开始同步时间！")
                // Clears the buffer so bytes left over from a previous device cannot prefix the
                // new frames.
                strOldBuffer = ""
                isQueryNumber = true
                loadingDialog.showAndMsg(getString(R.string.zhengzai_jiaoyan))

                SendDataHelper.NowCtrID = nowSelectDevice.address
                SendDataHelper.NowDeviceAddress = nowSelectDevice.nowLocalDeviceData.number.toInt()

                var cmd = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_TempParam)
                SendDataHelper.sharedInstance(activityContext).StartSendData(cmd);
            } else {
                Log.e("BlueDeviceListActivity", "接收广播开启失败！code：${Code.toString(code)}")
                showToast(getString(R.string.guangbo_shibai) + ",code：${Code.toString(code)}")
                loadingDialog.dismiss()
                ClientManager.getClient().disconnect(nowSelectDevice.address)
            }
        }
    }
    //处理包
    var strOldBuffer: String = ""
    /**
     * Frames are "AA" at characters 0–1, a length byte at characters 10–11, then that many data
     * bytes and a one-byte checksum, for 12 + 2·len + 2 characters in total. For example, a length
     * of "03" gives 12 + 6 + 2 = 20 characters, and the last two are compared with
     * BaseVolume.SumCheck of the first 18.
     */
    private fun analysisData(strData: String){
        strOldBuffer += strData
        //长度至少12位（到数据长度为止）才进行分包
        while (strOldBuffer.length >= 12) {
            var strHead = strOldBuffer.substring(0, 2)
            if (strHead.equals("AA", true)) { //判断包头，不区分大小写
                //判断如果包头一致才进行数据长度的分包
                var strLocalLength: String = strOldBuffer.substring(10, 12)
                var iLocalLength = strLocalLength.toInt(16)
                //剩余数据足够一个整包才截取
                if (strOldBuffer.substring(12).length >= iLocalLength * 2 + 2) {
                    var wholePackage =
                        strOldBuffer.substring(
                            0,
                            12 + iLocalLength * 2 + 2
                        ) //截取到包头+包尾的长度
                    var strReceivedCheck: String =
                        wholePackage.substring(wholePackage.length - 2) //截取到的校验码
                    var strComputedCheck: String = BaseVolume.SumCheck(
                        wholePackage.substring(
                            0,
                            wholePackage.length - 2
                        )
                    ) //正常的校验码
                    if (strReceivedCheck.equals(strComputedCheck, true)) {
                        strOldBuffer =
                            strOldBuffer.substring(12 + iLocalLength * 2 + 2) //清除相应的长度
                        Log.e("DemoApplication", "蓝牙，完整数据：$wholePackage")
                        DataAnalysisHelper.getInstance().dataAnalysis(wholePackage, nowSelectDevice.address,this)
                    } else {
                        //不符合的，就删除最前面的前面一位
                        Log.e("TwoActivity", "蓝牙，异常校验！")
                        // On a checksum mismatch, one byte (two characters) is dropped so the loop
                        // can resynchronise on the next "AA".
                        strOldBuffer = strOldBuffer.substring(2)
                    }
                } else {
                    break
                }
            } else {
                // Without an "AA" header, one byte is discarded at a time until a header lines up
                // at the start.
                strOldBuffer = strOldBuffer.substring(2)
            }
        }
    }
    private fun initUI() {
        // The adapter is given the same list object that the scan callbacks change, and updateList
        // is called after each change.
        bleDeviceadapter = BLE_DeviceAdapter(bleDeviceList, activityContext)
        deviceListView.adapter = bleDeviceadapter
        deviceListView.setOnItemClickListener { _, _, position, _ -> //获取UUID
            ClientManager.getClient().stopSearch()
            handler.removeCallbacks(restartSearch)
            loadingDialog.showAndMsg(getString(R.string.connecting))
            // The listener stays on one device at a time: the one tapped before is let go.
            if (this::nowSelectDevice.isInitialized)
                ClientManager.getClient().unregisterConnectStatusListener(nowSelectDevice.address, mConnectStatusListener)
            nowSelectDevice = bleDeviceList[position]
            SendDataHelper.sharedInstance(activityContext).bleDevice = nowSelectDevice

            ClientManager.getClient()
                .registerConnectStatusListener(nowSelectDevice.address, mConnectStatusListener)
            connectDevice()
        }

        imgBack.setOnClickListener { //返回
            finish()
        }
        imgRefresh.setOnClickListener { //刷新
            searchDevice()
        }
    }

    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel exactly the delayed
     * restart posted by onSearchStopped.
     */
    private val restartSearch = Runnable { searchDevice() }

    private val mSearchResponse: SearchResponse = object : SearchResponse {
        override fun onSearchStarted() {}
        // Every finished scan schedules another after 1 s, so scanning is continuous while the
        // screen is shown. A tap on a device or onPause stops the scan and takes back the pending
        // restart; onResume starts scanning again.
        override fun onSearchStopped() {
            loadingDialog.dismiss()
            handler.postDelayed(restartSearch, 1000)
        }

        override fun onSearchCanceled() {
            loadingDialog.dismiss()
        }

        override fun onDeviceFounded(device: SearchResult) {
            BluetoothLog.e("BLEDeviceListActivity.onDeviceFounded " + device.device.address)
            //需要搜索指定的蓝牙设备 写个过滤
            if(device.name.indexOf("MPPT-BT02",0,false) < 0){
                return
            }
            // Duplicates are detected by address with a linear scan. initDBContent runs once for
            // each new address before it is listed, which loads the nowLocalDeviceData that is
            // later read on connect.
            var isNewDevice = true
            for (result in bleDeviceList) {
                if (result.address == device.address) {
                    isNewDevice = false
                    break
                }
            }
            if (isNewDevice) {
                device.initDBContent(activityContext)
                bleDeviceList.add(device)
                bleDeviceadapter.updateList(bleDeviceList)
            }
        }
    }

    private fun searchDevice() {
        // Stopping first keeps a running scan from overlapping the new one started by a refresh or
        // restart.
        ClientManager.getClient().stopSearch()
        val request = SearchRequest.Builder()
            .searchBluetoothLeDevice(10000, 1) // 扫BLE设备1次，每次10s
            .build()
        ClientManager.getClient().search(request, mSearchResponse)
    }


    /**
     * Returns false when the device has no Bluetooth adapter; otherwise it returns whatever
     * enable() reports.
     */
    @RequiresApi(Build.VERSION_CODES.ECLAIR)
    private fun turnOnBluetooth(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        return bluetoothAdapter?.enable() ?: false
    }

    /**
     * There are three cases: with no adapter it shows a toast, with Bluetooth on it clears the
     * list and scans, and with Bluetooth off it shows a dialog whose confirm button tries to
     * enable Bluetooth before clearing the list and scanning.
     */
    fun ChikcBlue() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled) {
                Log.e("MainBLEActivity", "ChikcBlue: 蓝牙已打开！")
                bleDeviceList.clear()
                bleDeviceadapter.updateList(bleDeviceList)
                searchDevice()
            } else {
                var bluetoothDialog: BlueWindowHint = BlueWindowHint(
                    activityContext,
                    R.style.dialog_style,
                    getString(R.string.system_hint),
                    object : BlueWindowHint.PeriodListener {
                        override fun confirmListener() {
                            if (turnOnBluetooth()) {
                                bleDeviceList.clear()
                                bleDeviceadapter.updateList(bleDeviceList)
                                searchDevice()
                            } else {
                                showToast(getString(R.string.lanya_shibai))
                            }
                        }

                        override fun cancelListener() {
                        }
                    },
                    getString(R.string.dakai_lanya),
                    true
                )
                bluetoothDialog.show()
            }
        } else {
            showToast(getString(R.string.buzhichi_lanya))
        }
    }

    override fun onResume() {
        super.onResume()
        ChikcBlue()
        // EventBus registration is paired with unregister in onPause, so MessageInfo events are
        // received only while the screen is in front.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        ClientManager.getClient().stopSearch()
        handler.removeCallbacks(restartSearch)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the device-number reply from the selected device, identified by iCode 9 and
     * iMoveLocation 4, ends the query; it stops resending and opens the control screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo: MessageInfo) {
        if (isQueryNumber) {
            var strDeviceId = messageInfo.strDeviceID
            // ignoreCase is false, so the event's device ID must match the MAC address exactly,
            // including letter case.
            if (strDeviceId.equals(nowSelectDevice.address, false)) {
                if (messageInfo.iCode == 9 && messageInfo.iMoveLocation == 4) { //查询设备编号
                    isQueryNumber = false
                    SendDataHelper.sharedInstance(activityContext).StopSend()
                    MainControlActivity()
                    startActivity(Intent(activityContext, MainControlActivity::class.java))
                }
            }
        }
    }

    /**
     * 接收修改设备名称
     */
    fun onRenameDevice(searchResult: SearchResult) {
        UpdateLocalDeviceActivity()
        // Request code 111 marks this screen's result, which is handled in onActivityResult.
        var intent = Intent(activityContext, UpdateLocalDeviceActivity::class.java)
        intent.putExtra("DEVICE_INFO", searchResult.nowLocalDeviceData)
        startActivityForResult(intent, 111)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 111; the returned DEVICE_INFO string
        // is compared with each address, and the matching entry reloads its stored data before the
        // list is redrawn.
        if ((requestCode == 111) && (resultCode == 111)) {
            var strDeviceID: String? = data?.getStringExtra("DEVICE_INFO")
            for (i in 0 until bleDeviceList.size) {
                if (bleDeviceList[i].address == strDeviceID) {
                    bleDeviceList[i].initDBContent(activityContext)
                    break
                }
            }
            bleDeviceadapter.updateList()
        }
    }
    /**
     * Registered for one address at a time from the item click; it reduces each status to a
     * connected flag and publishes it both as a MessageWrap on EventBus and as a
     * BROADCAST_BLE_STATUS broadcast with DEVICE_ID.
     */
    private val mConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            val info = String.format(
                "DeviceDetailActivity onConnectStatusChanged %d in %s",
                status,
                Thread.currentThread().name
            )
            Log.e("BlueDeviceListActivity", info)
            var isConnected = false
            // Only STATUS_CONNECTED counts as connected; every other status is sent as disconnected.
            if (status == Constants.STATUS_CONNECTED) isConnected = true //已连接
            val messageWrap = MessageWrap(mac, isConnected)
            EventBus.getDefault().post(messageWrap)
            activityContext?.sendBroadcast(
                Intent("BROADCAST_BLE_STATUS").setPackage(packageName).putExtra(
                    "DEVICE_ID",
                    mac
                ).putExtra("BROADCAST_BLE_STATUS", isConnected)
            )
        }
    }

}
