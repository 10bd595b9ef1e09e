/*
 * Lists the devices bound to the logged-in account and lets the user open, rename, unbind or share
 * each one. onCreate builds the list and its adapter, registers a receiver that updates device
 * status, then asks the cloud API for the account's bindings; the callback fills wifiDeviceList
 * and posts dialog and adapter updates through handler. Tapping an online device sets up
 * SendDataHelper and sends a read command; isQueryNumber stays true until an EventBus MessageInfo
 * from that device with code 9 and location 4 arrives, which stops sending and opens
 * MainControlActivity. Unbinding changes the local database and the list only after the server
 * returns 200.
 */
package com.lanreFen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.lanreFen.adapter.WIFI_DeviceAdapter
import com.lanreFen.controlInfo.MainControlActivity
import com.lanreFen.dao.LocalDeviceInfoDao
import com.lanreFen.data.CmdDataType
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import com.lanreFen.myView.AreaAddWindowHint
import kotlinx.android.synthetic.main.activity_ble_wifi_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class WIFIDeviceListActivity:BaseActivity() {
    /**
     * Assigned in initUI. The receiver and the network callbacks call updateList on it, so
     * onCreate runs initUI before bindReceiver and listByAccount.
     */
    lateinit var wifiAdapter: WIFI_DeviceAdapter
    /**
     * Set only when an online device is tapped, in the same step that sets isQueryNumber.
     * onGetMessageByEventBus reads it only while that flag is true, so it is initialised by then.
     */
    lateinit var nowSelectDevice: DeviceInfoBean
    /**
     * True from sending the read command until the matching reply arrives. It keeps unrelated
     * messages from opening the control screen, and resetting it on a match stops a second reply
     * from starting the activity twice.
     */
    var isQueryNumber = false
    /**
     * Passed to the adapter and changed in place, so every add, clear or remove here is followed
     * by an updateList call to redraw.
     */
    var wifiDeviceList = ArrayList<DeviceInfoBean>()
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The double-bang throws on a null intent or action. Only the two actions added in
            // bindReceiver are delivered here.
            when (intent!!.action!!) {
                "BROADCAST_DEVICE_STATUS" -> {
                    val strDeviceID = intent.getStringExtra("DEVICE_ID")
                    // Defaults to 0 when the extra is missing. onItemClick lets only status 1
                    // through, so a missing extra marks the device as not selectable.
                    val iStatus = intent.getIntExtra("BROADCAST_DEVICE_STATUS",0)
                    for(deviceData in wifiDeviceList) {
                        // Only the first device with a matching iotId is updated. If none matches,
                        // the list is unchanged but the adapter is still redrawn.
                        if(deviceData.getIotId() == strDeviceID) {
                            deviceData.status = iStatus
                            break
                        }
                    }
                    wifiAdapter.updateList()
                }
                "BROADCAST_RESULT_DATA" -> {
                    val strDeviceID = intent.getStringExtra("DEVICE_ID")
                    val strResultData = intent.getStringExtra("BROADCAST_RESULT_DATA")
                }
            }
        }
    }

    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_DEVICE_STATUS")
        intentFilter.addAction("BROADCAST_RESULT_DATA")
        activityContext.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun initUI() {
        // Chooses the title from the app-wide control type. Any value other than "BLE_CTR" gets
        // the second title.
        if(DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
            tvTitle.text = getString(R.string.lanya_jiankong)
        } else {
            tvTitle.text = getString(R.string.yun_jiankong)
        }

        imgBack.setOnClickListener {
            finish()
        }

        wifiAdapter = WIFI_DeviceAdapter(wifiDeviceList,activityContext)
        deviceListView.adapter = wifiAdapter
        deviceListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes wifiDeviceList directly, so the adapter must show items in
                // the same order as this list.
                val nowDeviceData = wifiDeviceList[position]
                if(nowDeviceData.status == 1 ) {
                    nowSelectDevice = wifiDeviceList[position]
                    loadingDialog.showAndMsg(getString(R.string.zhengzai_jiaoyan))
                    // SendDataHelper's device, id and address must all be set before
                    // StartSendData, because the command is sent to whatever device these hold.
                    DemoApplication.getInstance().initSendPanelDevice(nowSelectDevice.getIotId())
                    SendDataHelper.sharedInstance(activityContext).wifiDevice = nowSelectDevice
                    SendDataHelper.NowCtrID = nowSelectDevice.getIotId()
                    val dbData = nowSelectDevice.getNowLocalDeviceData()
                    // The address comes from the local record's number string. toInt throws
                    // NumberFormatException if that string is not a whole number.
                    SendDataHelper.NowDeviceAddress = dbData.getNumber().toInt()
                    // Set before the send so that the reply from the device is recognised by
                    // onGetMessageByEventBus.
                    isQueryNumber = true
                    val bReadData = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_TempParam)
                    SendDataHelper.sharedInstance(activityContext).StartSendData(bReadData)
                } else {
                    showToast(getString(R.string.shebei_lixian))
                }
            }
        }
    }

    /**
     * Shown when the account request returns a non-200 code. Confirming logs out. On success it
     * broadcasts BROADCAST_RESELECT and closes this screen. On failure it only shows a toast, and
     * the user stays here.
     */
    private fun showAccountError() {
        AreaAddWindowHint(activityContext, R.style.ASlideDialog, getString(R.string.system_hint),
            object : AreaAddWindowHint.PeriodListener {
                override fun cancelListener() {
                }
                override fun refreshListener(string: String?) {
                    LoginBusiness.logout(object : ILogoutCallback {
                        override fun onLogoutSuccess() {
                            showToast(getString(R.string.account_logout_success))
                            activityContext.sendBroadcast(Intent("BROADCAST_RESELECT"))
                            finish()
                        }
                        override fun onLogoutFailed(code: Int, error: String) {
                            showToast(getString(R.string.account_logout_failed))
                        }
                    })
                }
            },getString(R.string.zhanghao_yichang),false).show()
    }

    /**
     * Clears the list before the request. If the request fails or returns no usable data, the list
     * stays empty even though the adapter was not told to redraw. The request is sent with an
     * empty parameter map.
     */
    fun listByAccount() {
        loadingDialog.showAndMsg(getString(R.string.huoqu_shebei))
        wifiDeviceList.clear()
        val apiRequest = IoTRequestBuilder()
            .setPath("/uc/listBindingByAccount")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(HashMap<String, Any>())
            .build()
        IoTAPIClientFactory().client.send(apiRequest, object:IoTCallback{
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                showToast(e.toString())
                handler.post {
                    loadingDialog.dismiss()
                }
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                val errorCode = response.code
                val errorMsg = response.localizedMsg
                // Any code other than 200 is treated as an account problem and leads to the logout
                // prompt, not a retry.
                if(errorCode != 200) {
                    showToast(errorMsg)
                    handler.post {
                        loadingDialog.dismiss()
                        showAccountError()
                    }
                } else {
                    // A null payload ends the callback with the loading dialog dismissed and no
                    // devices added.
                    val tempData = response.data ?: run {
                        handler.post {
                            loadingDialog.dismiss()
                        }
                        return
                    }

                    // The payload must be a JSONObject holding a "data" array. Any other type only
                    // dismisses the dialog.
                    if (tempData is JSONObject) {
                        try{
                            // The org.json array is turned back into text so that fastjson can map
                            // each element to a DeviceInfoBean.
                            val jsonData = tempData.getJSONArray("data").toString()
                            val model: MutableList<DeviceInfoBean> = JSON.parseArray(jsonData, DeviceInfoBean::class.java)
                            for(deviceData in model) {
                                // Each device loads its local database record before it is listed.
                                // getNowLocalDeviceData is used later on tap, rename and delete.
                                deviceData.initDBContent(activityContext)
                                wifiDeviceList.add(deviceData)
                            }
                            // Only the dialog and the adapter refresh are posted to the handler.
                            // The list itself is filled inside the callback.
                            handler.post {
                                loadingDialog.dismiss()
                                wifiAdapter.updateList(wifiDeviceList)
                            }

                        } catch(e:Exception) {
                            // Any exception, such as a missing "data" key or a parse error, is
                            // logged and shown. Devices added before the failure stay in the list,
                            // but the adapter is not refreshed.
                            e.printStackTrace()
                            showToast(e.toString())
                            handler.post {
                                loadingDialog.dismiss()
                            }
                        }
                    } else {
                        handler.post {
                            loadingDialog.dismiss()
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_wifi_list)
        initUI()
        bindReceiver()
        listByAccount()
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and unregistered in onPause, so replies that arrive while the
        // screen is paused are not delivered, and isQueryNumber stays true until a later matching
        // message.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending send so the helper does not keep sending for a device from this screen
        // after it closes.
        SendDataHelper.sharedInstance(activityContext).StopSend()
        unregisterReceiver(broadcastReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when both the request code and the result code are 111. That is the request
        // code onRenameDevice uses.
        if(requestCode == 111 && resultCode == 111) {
            val strDbData = data?.getStringExtra("DEVICE_INFO")
            for(deviceData in wifiDeviceList) {
                // The returned extra is matched against deviceName, not iotId. Only the first
                // match reloads its local record.
                if(deviceData.deviceName == strDbData) {
                    deviceData.initDBContent(activityContext)
                    break
                }
            }
            wifiAdapter.updateList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo:MessageInfo) {
        if(isQueryNumber) {
            val strDeviceID = messageInfo.strDeviceID
            // All three must hold: the message comes from the selected device, code 9 and move
            // location 4. Other replies leave the flag set and sending running.
            if(strDeviceID == nowSelectDevice.getIotId() && messageInfo.iCode == 9 && messageInfo.iMoveLocation == 4) {
                isQueryNumber = false
                // Sending stops before the control screen opens, so the helper is idle when that
                // screen takes over.
                SendDataHelper.sharedInstance(activityContext).StopSend()
                startActivity(Intent(activityContext,
                    MainControlActivity::class.java))
            }
        }
    }

    fun onRenameDevice(deviceData: DeviceInfoBean) {
        val intent = Intent(activityContext,
            UpdateLocalDeviceActivity::class.java)
        // Passes the device's local record. The edited screen is expected to return a
        // "DEVICE_INFO" string that onActivityResult matches by device name.
        intent.putExtra("DEVICE_INFO",deviceData.getNowLocalDeviceData())
        startActivityForResult(intent,111)
    }

    /**
     * Asks for confirmation first. Only the confirm path unbinds the device's iotId from the
     * account on the server.
     */
    fun onDeleteDevice(deviceData: DeviceInfoBean) {
        val dialog = AreaAddWindowHint(activityContext, R.style.ASlideDialog,
            getString(R.string.system_hint), object : AreaAddWindowHint.PeriodListener {
                override fun cancelListener() {}
                override fun refreshListener(string: String?) {
                    loadingDialog.show()
                    val params: MutableMap<String, Any> = HashMap()
                    params["iotId"] = deviceData.getIotId()
                    val request = IoTRequestBuilder()
                        .setPath("/uc/unbindAccountAndDev")
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build()
                    IoTAPIClientFactory().client
                        .send(request, object : IoTCallback {
                            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                                handler.post {
                                    loadingDialog.dismiss()
                                    Toast.makeText(activityContext, e.message, Toast.LENGTH_SHORT).show()
                                }
                            }

                            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                                val errorCode = response.code
                                val errorMsg = response.localizedMsg
                                if (errorCode != 200) {
                                    handler.post {
                                        loadingDialog.dismiss()
                                        Toast.makeText(activityContext, errorMsg, Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    // The local record is deleted and the device removed from the
                                    // list only on code 200, on the handler's thread. On failure
                                    // both stay unchanged.
                                    handler.post {
                                        loadingDialog.dismiss()
                                        val deviceDao = LocalDeviceInfoDao(activityContext)
                                        deviceDao.deleteData(deviceData.getNowLocalDeviceData())
                                        // The DAO is created, used and closed for this one delete.
                                        // No connection is kept between deletes.
                                        deviceDao.closeDb()
                                        // Removal uses equality and drops the first element equal
                                        // to deviceData.
                                        wifiDeviceList.remove(deviceData)
                                        wifiAdapter.updateList()
                                    }
                                }
                            }
                        })
                }
            }, getString(R.string.queding_shanchu))
        dialog.show()
    }

    fun onShareQRDevice(deviceData: DeviceInfoBean) {
        loadingDialog.show()
        val params: MutableMap<String, Any> = HashMap()
        val iotIdList = ArrayList<String?>()
        val sceneIdList = ArrayList<String?>()
        // The share request covers exactly one device and an empty scene list.
        iotIdList.addAll(arrayListOf(deviceData.getIotId()))
        params["iotIdList"] = iotIdList
        params["sceneIdList"] = sceneIdList
        val request = IoTRequestBuilder()
            .setPath("/uc/generateShareQrCode")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        IoTAPIClientFactory().client.send(request, object: IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                handler.post {
                    loadingDialog.dismiss()
                    Toast.makeText(activityContext, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                val errorCode = response.code
                val errorMsg = response.localizedMsg
                if (errorCode != 200) {
                    handler.post {
                        loadingDialog.dismiss()
                        Toast.makeText(activityContext, errorMsg, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    try {
                        handler.post {
                            loadingDialog.dismiss()
                            // The payload is cast to JSONObject and its "qrKey" is read inside the
                            // posted block. That key is passed to QrCodeShareActivity, which shows
                            // it to the user.
                            val jsonData = response.data as JSONObject
                            val intent = Intent(activityContext, QrCodeShareActivity::class.java)
                            intent.putExtra("qrKey", jsonData.getString("qrKey"))
                            startActivity(intent)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}
