package com.lanreFen

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.lanreFen.data.SendDataHelperDoor
import com.lanreFen.myView.AreaAddWindowHint
import com.lanreFen.myView.EditPhoneWindowDialog
import com.lanreFen.myView.EditPwdWindowDialog

class MainCtrActivity : BaseActivity(), View.OnClickListener {

    private val strCtrPwd = "" //控制密码
    private var strWifiBindMac = "" //WIFI控制要跟随绑定的蓝牙MAC

    companion object {
        lateinit var mainCtrActivity: MainCtrActivity
        /**
         * This throws UninitializedPropertyAccessException if called before mainCtrActivity is
         * assigned.
         */
        fun getInstance(): MainCtrActivity {
            return mainCtrActivity
        }
    }

    private fun checkCtrPwd() {
        val editPwdWindow = EditPwdWindowDialog(activityContext,
            R.style.Dialogstyle, getString(R.string.mima_jiaoyan)
            , object : EditPwdWindowDialog.PeriodListener {
                override fun refreshListener(string: String?) {
                    // The key list is only made visible when the dialog reports success through
                    // refreshListener. Cancelling leaves it as it was.
                    val llKeyList = view2.findViewById<LinearLayout>(R.id.llKeyList)
                    llKeyList.visibility = View.VISIBLE
                }

                override fun cancelListener() {}

            }, strCtrPwd)
        editPwdWindow.show()
    }

    //连接蓝牙设备
    var strNowBLEDeviceMAC = ""  //当前蓝牙连接MAC
    var blNowBLEConnectState = false
    private var isShowDialog = false //蓝牙连接是否需要Dialog
    private fun connectBLEDevice(strNewDeviceMac: String, showLoading: Boolean) {
        // Any pending reconnect is cancelled and auto-reconnect paused, so a queued retry cannot
        // start a second connect while this one is in progress.
        handler.removeCallbacks(ReConnectRunable)
        isAutoReConnect = false  //临时取消自动连接
        if (!strNowBLEDeviceMAC.equals("")) {
            val strLastMac = strNowBLEDeviceMAC //断开之前的Mac
            // The MAC is cleared before the old link is dropped, so the status listener ignores
            // the disconnect event from the old device and does not queue a reconnect for it.
            strNowBLEDeviceMAC = ""
            ClientManager.getClient().unregisterConnectStatusListener(
                strLastMac,
                mConnectStatusListener
            )
            ClientManager.getClient().disconnect(strLastMac)
            SendDataHelperDoor.sharedInstance(activityContext).strDeviceID = ""  //清空之前的deviceID
        }
        Log.e("BlueDeviceListActivity", "开始连接..." + strNewDeviceMac)
        // The new MAC must be set before the listener is registered, because the listener drops
        // every event whose MAC differs from this field.
        strNowBLEDeviceMAC = strNewDeviceMac
        blNowBLEConnectState = false //重启未连接状态
        isShowDialog = showLoading
        if (showLoading) loadingDialog.showAndMsg(getString(R.string.connecting))
        SendDataHelperDoor.sharedInstance(activityContext).unInitBLEServiceInfo()
        ClientManager.getClient()
            .registerConnectStatusListener(strNowBLEDeviceMAC, mConnectStatusListener)
        // A failed connect is not retried here, so retries come only from the 3 s reconnect loop.
        // Service discovery may retry twice, with 5 s per try.
        val options = BleConnectOptions.Builder()
            .setConnectRetry(0) // 连接失败不重试
            .setConnectTimeout(5000) // 连接超时5s
            .setServiceDiscoverRetry(2) // 发现服务如果失败重试2次
            .setServiceDiscoverTimeout(5000) // 发现服务超时5s
            .build()
        ClientManager.getClient().connect(strNowBLEDeviceMAC, options,
            object : BleConnectResponse {
                override fun onResponse(code: Int, profile: BleGattProfile?) {
                    BluetoothLog.v(String.format("profile:\n%s", profile))
                    if (code == Code.REQUEST_SUCCESS) {
                        // Auto-reconnect is re-enabled only after the attempt finishes. A later
                        // disconnect then queues a retry.
                        isAutoReConnect = true
                        Log.e("BlueDeviceListActivity", "连接成功，获取并绑定通道！")
                        if (showLoading)
                            loadingDialog.showAndMsg(getString(R.string.huoqu_tongdao))
                        // A 512-byte MTU is requested, but the result is only logged and nothing
                        // waits for it.
                        ClientManager.getClient()
                            .requestMtu(strNowBLEDeviceMAC, 512, mMtuResponse)
                        // The profile is force-unwrapped, so a success code with a null profile
                        // throws here.
                        getProFileInfo(profile!!)
                    } else {
                        Log.e("BlueDeviceListActivity", "连接失败，code：" + Code.toString(code))
                        loadingDialog.dismiss()
                        isAutoReConnect = true
                        showToast(getString(R.string.lianjie_shibai) + "，code：" + Code.toString(code))
                    }
                }
            })

    }

    //蓝牙连接状态监听
    private val mConnectStatusListener: BleConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            if (mac != strNowBLEDeviceMAC) return  //只处理当前连接的设备
            blNowBLEConnectState = status == Constants.STATUS_CONNECTED
            // Each disconnect posts one retry after 3000 ms. The runnable keeps reposting itself
            // every 3 s until the link is up or the activity is finishing.
            if (!blNowBLEConnectState) handler.postDelayed(ReConnectRunable, 3000)  //断开后尝试重连
        }
    }
    var isAutoReConnect = false

    /**
     * @param strCode  扫描到的二维码分享信息
     * @param strIotID 设备的iotId
     * @param strBindMac WIFI控制要跟随绑定的蓝牙MAC
     */

    private fun discernQRCode(strCode: String, strIotID: String, strBindMac: String) {
        // The bind MAC is kept for later: dialogChoice saves it under the WIFI device's id once a
        // slot is picked.
        strWifiBindMac = strBindMac
        val queryParam = HashMap<String, Any>()
        queryParam["qrKey"] = strCode

        val request = IoTRequestBuilder()
            .setPath("/uc/scanBindByShareQrCode")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(queryParam)
            .build()
        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                // The IoT callbacks may arrive off the main thread, so dialog work is posted with
                // runOnUiThread.
                runOnUiThread(Runnable {
                    loadingDialog.dismiss()
                })
                showToast(e.message.toString())
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                runOnUiThread(Runnable {
                    loadingDialog.dismiss()
                })
                val code = response.getCode()
                val localizedMsg = response.getLocalizedMsg()
                // Only code 200 counts as success. Any other code shows the server's localized
                // message and stops there.
                if (code != 200) {
                    showToast(localizedMsg)
                } else {
                    runOnUiThread(Runnable {
                        dialogChoiceShare(strIotID)  //选择位置进行绑定
                    })
                }
            }
        })
    }

    /**
     * 编辑分享联系方式
     */
    private fun editSharePhone(b: String) {
        EditPhoneWindowDialog(activityContext, R.style.ASlideDialog, getString(R.string.shuru_fenxiang)
            , object : EditPhoneWindowDialog.PeriodListener {
                override fun refreshListener(string: String) {
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                    val queryParam = HashMap<String, Any>()
                    val strIotList = ArrayList<Any>()
                    val strGrantList = ArrayList<Any>()
                    // The share request carries a one-element id list and uses the entered text as
                    // a mobile-number account.
                    strIotList.add(b)
                    queryParam["iotIdList"] = strIotList
                    queryParam["accountAttr"] = string
                    queryParam["accountAttrType"] = "MOBILE"

                    val request = IoTRequestBuilder()
                        .setPath("/uc/shareDevicesAndScenes")
                        .setApiVersion("1.0.7")
                        .setAuthType("iotAuth")
                        .setParams(queryParam)
                        .build()
                    val ioTAPIClient = IoTAPIClientFactory().client
                    ioTAPIClient.send(request, object : IoTCallback {
                        override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                            showToast(e.message.toString())
                            runOnUiThread(Runnable {
                                loadingDialog.dismissAndTime()
                            })
                        }

                        override fun onResponse(request: IoTRequest, response: IoTResponse) {
                            runOnUiThread(Runnable {
                                loadingDialog.dismissAndTime()
                            })
                            val code = response.getCode()
                            val localizedMsg = response.getLocalizedMsg()
                            if (code != 200) {
                                showToast(localizedMsg)
                            } else {
                                runOnUiThread(Runnable {
                                    //重启APP监听
                                    showHintWindow(getString(R.string.chongqi_app)
                                        , object : AreaAddWindowHint.PeriodListener {
                                            // Confirming the hint restarts the whole app.
                                            // Cancelling leaves the share done with no restart.
                                            override fun refreshListener(string: String?) {
                                                MyUtils.rebootApp(activityContext)
                                            }

                                            override fun cancelListener() {}
                                        }, true)
                                })
                            }
                        }
                    })
                }

                override fun cancelListener() {}
            }, "").show()
    }

    /**
     * 选择位置进行分享
     */
    private fun dialogChoiceShare(deviceMac: String) {
        val item1Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val item2Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val item3Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val item4Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")
        val arrState = getBindStateByDoor(false)
        val items = arrayOf<String>("$item1Name${arrState[0]}", "$item2Name${arrState[1]}"
            , "$item3Name${arrState[2]}", "$item4Name${arrState[3]}")
        // choiceItem starts at 0 to match the item pre-checked by setSingleChoiceItems. Confirming
        // without tapping therefore uses slot 1.
        var choiceItem = 0
        val builder = AlertDialog.Builder(this, 0)
        builder.setTitle(getString(R.string.xuanze_weizhi))
        builder.setIcon(R.drawable.img_app_logo)
        builder.setCancelable(false)
        builder.setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { _, which -> choiceItem = which })
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                //先判断该位置是否已绑定设备
                val strNowNumber = "STR_DOOR_BIND${choiceItem + 1}"  //当前选择的是哪个位置
                // The slot is freed first only when it holds a different device, compared ignoring
                // case. An empty slot, or the same device, binds directly.
                if (bindHashMap[strNowNumber] != null && !bindHashMap[strNowNumber].equals("")
                    && !bindHashMap[strNowNumber].equals(deviceMac, true)
                ) { //不为空 且不为需要绑定的deviceID
                    removeLastDevice(bindHashMap[strNowNumber]!!, deviceMac, strNowNumber)
                } else {
                    // The counter is reset to 3 before every binding attempt, so each attempt
                    // counts its three updates afresh.
                    iSetNickCount = 3
                    bindLocationByNickName(deviceMac, strNowNumber)
                }
            }

        })
        val dialog = builder.create()
        // This dialog cannot be dismissed by back or an outside tap and has no cancel button, so
        // the user must pick a slot.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 弹窗选择需要绑定的位置
     * */
    fun dialogChoice(isShare: Boolean, deviceId: String) {
        val item1Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val item2Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val item3Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val item4Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")
        val arrState = getBindStateByDoor(false)
        val items = arrayOf<String>(
            "$item1Name${arrState[0]}", "$item2Name${arrState[1]}"
            , "$item3Name${arrState[2]}", "$item4Name${arrState[3]}"
        )
        var choiceItem = 0
        val builder = AlertDialog.Builder(this, 0)
        if (isShare) {
            builder.setTitle(getString(R.string.xuanze_fenxiang))
            builder.setNegativeButton(getString(R.string.cancel), null)
        } else
            builder.setTitle(getString(R.string.xuanze_weizhi))
        builder.setIcon(R.drawable.img_app_logo)
        // In non-share mode there is no cancel button and the dialog cannot be dismissed, so a
        // slot must be confirmed.
        builder.setCancelable(isShare)  //如果是分享那么可以取消
        builder.setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { _, which -> choiceItem = which })
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (isShare) {  //分享
                    //判断是否绑定该位置的设备
                    val strDeviceIden =
                        bindHashMap["STR_DOOR_BIND${choiceItem + 1}"] //获取该位置绑定设备的IDentity
                    // A slot with a missing or empty entry has nothing to share, so the dialog
                    // stays open and only a toast is shown.
                    if (strDeviceIden == null || strDeviceIden.equals("")) {
                        showToast(getString(R.string.wei_bangding_shebei))
                        return
                    }
                    if (DemoApplication.getInstance().strNowCtrType == "WIFI_CTR") {
                        onShareQRDevice(strDeviceIden)
                    } else
                        startActivity(
                            Intent(activityContext, QrCodeShareActivity()::class.java).putExtra(
                                "qrKey", "BLE&${strDeviceIden
                                }&${DemoApplication.getInstance()
                                    .getStringValueBySharedPreferences("STR_DOOR_PWD${choiceItem + 1}")}"
                            )
                        )
                } else {  //非分享
                    if (DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR")) {
                        strWillBindNumber = "STR_DOOR_BIND${choiceItem + 1}"  //保存要绑定的位置
                        //查询该mac地址是否之前绑定过位置
                        val strOldNumber = getBindDoorNumberByDeviceID(deviceId)
                        // A device may occupy only one slot. Its old slot is emptied in both the
                        // map and preferences before it is stored in the new one.
                        if (!strOldNumber.equals("")) {  //先取消该设备的绑定
                            bindHashMap.put(strOldNumber, "")
                            DemoApplication.getInstance()
                                .saveStringValueBySharedPreferences(strOldNumber, "")
                        }
                        // The map is updated before changeSelectNumber so the selected slot
                        // already shows the new device.
                        bindHashMap.put(strWillBindNumber, deviceId)
                        changeSelectNumber(strWillBindNumber)  //展示当前的位置
                        // A received share password is saved only when non-empty. It is then
                        // cleared so it applies to this one binding only.
                        if (!strShareBleCtrPwd.equals("")) { //如果密码不为空  那么保存该密码
                            DemoApplication.getInstance().saveStringValueBySharedPreferences(
                                "STR_DOOR_PWD${choiceItem + 1}",
                                strShareBleCtrPwd
                            )
                            strShareBleCtrPwd = ""
                        }
                        // The slot is saved to preferences before connecting, so the binding
                        // survives even if the connection fails.
                        DemoApplication.getInstance()
                            .saveStringValueBySharedPreferences(strWillBindNumber, deviceId)  //保存蓝牙绑定的位置
                        connectBLEDevice(deviceId, true)
                    } else {
                        val locationNumber = "STR_DOOR_BIND${choiceItem + 1}"
                        //查询该mac地址是否之前绑定过位置
                        val strOldNumber = getBindDoorNumberByDeviceID(deviceId)
                        if (!strOldNumber.equals("")) {  //先取消该设备的绑定
                            bindHashMap.put(strOldNumber, "")
                            DemoApplication.getInstance()
                                .saveStringValueBySharedPreferences(strOldNumber, "")
                        }
                        bindHashMap.put(locationNumber, deviceId)
                        DemoApplication.getInstance().saveStringValueBySharedPreferences(locationNumber, deviceId)
                        // This stores the WIFI device id as a key whose value is the BLE MAC taken
                        // from the scanned QR code. The value is empty unless discernQRCode ran
                        // first.
                        DemoApplication.getInstance()
                            .saveStringValueBySharedPreferences(deviceId, strWifiBindMac)
                        showToast(getString(R.string.tianjia_chenggong))
                        listByAccount()
                        changeSelectNumber(locationNumber)  //改变当前展示位置到该 WIFI设备
                    }
                }
                dialog.dismiss()
            }

        })
        builder.create().show()
    }

    /**
     * 弹窗选择删除设备的位置
     * */
    private fun dialogDeleteDevice() {
        val item1Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val item2Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val item3Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val item4Name =
            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")
        val arrState = getBindStateByDoor(false)
        val items = arrayOf<String>(
            "$item1Name${arrState[0]}", "$item2Name${arrState[1]}"
            , "$item3Name${arrState[2]}", "$item4Name${arrState[3]}"
        )
        var choiceItem = 0
        val builder = AlertDialog.Builder(this, 0)
        builder.setTitle(getString(R.string.jiebang_shebei))
        builder.setIcon(R.drawable.img_app_logo)
        builder.setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { _, which -> choiceItem = which })
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val strNumber = "STR_DOOR_BIND${choiceItem + 1}"
                // The device id is read when the slot is confirmed, before the confirmation hint.
                // The BLE or WIFI path is chosen only once the user confirms that hint.
                val strDeviceID = bindHashMap["STR_DOOR_BIND${choiceItem + 1}"]
                if (strDeviceID == null || strDeviceID.equals("")) {//该位置没有设备
                    showToast(getString(R.string.wei_bangding_shebei))
                    return
                }
                showHintWindow(getString(R.string.queding_shanchu)
                    , object : AreaAddWindowHint.PeriodListener {
                        override fun refreshListener(string: String?) {
                            //先判断是否为蓝牙设备  进行相应的删除操作
                            if (DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR")) {
                                onDeleteBLEDevice(strNumber, strDeviceID)
                            } else {
                                onDeleteWIFIDevice(strNumber, strDeviceID)
                            }
                        }

                        override fun cancelListener() {}

                    }, false)
                // The slot list closes right away, while the confirmation hint stays open on its
                // own.
                dialog.dismiss()
            }
        })
        builder.create().show()
    }

    //修改时 修改一次后调用一次，直到三次都修改完成  则说明绑定完成
    private var iSetNickCount = 0

    private val ReConnectRunable = object : Runnable {

        override fun run() {

            // Once the activity is finishing, the runnable neither reconnects nor reposts, which
            // ends the retry loop.
            if (!isFinishing) {

                // While a connect attempt is running this stays false, so the runnable only waits
                // and checks again 3 s later.
                if (!isAutoReConnect) {  //判断是否需要重连
                    handler.postDelayed(ReConnectRunable, 3000)
                    return
                }
                if (blNowBLEConnectState) {  //已连接不需要重连
                    handler.removeCallbacks(ReConnectRunable)
                    return
                }
                var isHaveSound=false //是否有声音连接的记录
                //判断是否有声音监听
                for (t in activityThreadList){
                    if(t.equals("com.lanreFen.SoundActivity",true)){
                        isHaveSound=true
                        break
                    }
                }
                // While SoundActivity is in the activity list, reconnecting is deferred and
                // checked again every 3 s.
                if(isHaveSound){
                    handler.postDelayed(ReConnectRunable, 3000)
                    return
                }

                // Auto-reconnect is paused until the connect callback sets it back to true, on
                // success or failure, so at most one attempt is in flight.
                isAutoReConnect = false  //连接期间暂停自动重连
                Log.e("BlueDeviceListActivity", "已自动重连...")  //从失败开始重连 这样通知信息不用做处理
                connectBLEDevice(strNowBLEDeviceMAC, false)
            }
        }

    }

    //MTU设置结果回调
    private val mMtuResponse: BleMtuResponse = object : BleMtuResponse {
        override fun onResponse(code: Int, data: Int?) {
            BluetoothLog.v("mtu:$data")
        }
    }

    private var strShareBleCtrPwd = "" //当前接受分享蓝牙连接密码
}
