/*
 * Provisions a device onto WiFi and then binds it. The network receiver keeps strNowSsid and the
 * name field in step with the phone's current WiFi. Pressing start reads both fields and asks for
 * confirmation when the password is empty. startConfigNet then sets the target device, starts
 * AddDeviceBiz and, when the SDK asks, hands over strNowSsid and strNowPwd. A successful result
 * fetches a token if the device info lacks one, then startBindDevice binds the device, and every
 * end state goes through showMsgDialog, which closes the loading dialog and shows the outcome.
 */
package com.lanreFen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr
import com.aliyun.alink.business.devicecenter.base.DCErrorCode
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.page.device.bean.Device
import com.aliyun.iot.ilop.demo.page.device.bind.DeviceBindBusiness
import com.aliyun.iot.ilop.demo.page.device.bind.OnBindDeviceCompletedListener
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.lanreFen.myView.AreaAddWindowHint

/**
 * WiFi配网页面
 */
class NetConfigActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                finish()
            }
            R.id.btnStart -> {
                // Both fields are read again on each press, so text the user typed replaces any
                // SSID the receiver filled in earlier.
                strNowSsid = findViewById<EditText>(R.id.edName).text.toString()
                strNowPwd = findViewById<EditText>(R.id.edPwd).text.toString()
                // An empty SSID, or the literal NULL in any letter case, stops here without any
                // message to the user.
                if (strNowSsid.equals("") || strNowSsid.equals("NULL", true)) {
                    return
                }
                // An empty password is allowed but first goes through a confirmation hint; a
                // non-empty one starts provisioning at once.
                if (strNowPwd.equals("")) {
                    sureConfigNet()
                } else {
                    startConfigNet()
                }
            }
        }
    }

    /**
     * Shared by the click handler, the network receiver and the provisioning callback, which sends
     * whatever these hold at the moment onProvisionPrepare fires.
     */
    var strNowSsid = ""
    var strNowPwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_config)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        //开始配网
        findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        //注册广播
        reciverBand()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered unconditionally in onCreate, so it is registered here;
        // provisioning is also stopped when the page closes.
        unregisterReceiver(myNetReceiver)
        AddDeviceBiz.getInstance().stopAddDevice()
    }

    //注册网络状态监听广播
    val myNetReceiver = object : BroadcastReceiver() {
        // Only the connectivity action is handled, and only when an active network is available;
        // the mobile and ethernet branches do nothing, so the SSID field changes only on WiFi.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                var mConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                var mNetworkInfo = mConnectivityManager.activeNetworkInfo
                if (mNetworkInfo != null) {
                    if (mNetworkInfo.isAvailable) {
                        when (mNetworkInfo.type) {
                            ConnectivityManager.TYPE_WIFI -> {
                                var mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                var ssid = mWifiManager.connectionInfo.ssid
                                // On these Android versions the SSID comes wrapped in double
                                // quotes; for example, a quoted Home becomes Home after this
                                // replace.
                                if (NetworkUtils.getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                    ssid = ssid.replace("\"".toRegex(), "")
                                }
                                // Overwrites any SSID the user typed whenever connectivity
                                // switches to WiFi.
                                strNowSsid = ssid
                                findViewById<EditText>(R.id.edName).setText(strNowSsid)
                            }
                            ConnectivityManager.TYPE_MOBILE -> {
                            }
                            ConnectivityManager.TYPE_ETHERNET -> {
                            }
                        }
                    }
                }
            }
        }
    }

    //注册广播
    fun reciverBand() {
        // Listens only for connectivity changes and must stay paired with the unregisterReceiver
        // call in onDestroy.
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(myNetReceiver, filter)
    }

    fun sureConfigNet() {
        // Confirming the hint (refreshListener) continues with an empty password; cancelling does
        // nothing and leaves the page idle.
        showHintWindow(getString(R.string.mima_weikong), object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(string: String?) {
                startConfigNet()
            }

            override fun cancelListener() {
            }

        }, false)
    }

    fun startConfigNet() {
        // The loading dialog stays up until showMsgDialog dismisses it on a final outcome.
        loadingDialog.showAndMsg(getString(R.string.kaishi_peiwang) + "...")
        // Runs before startAddDevice so the SDK already holds the target device description when
        // adding starts.
        initConfigNet()
        //开始配网
        AddDeviceBiz.getInstance().startAddDevice(this, object : IAddDeviceListener {
            override fun onPreCheck(success: Boolean, errorCode: DCErrorCode?) {
                Log.e("startAddDevice", "onPreCheck：" + success + " ,DCErrorCode：" + errorCode)
            }

            override fun onProvisionPrepare(prepareType: Int) {
                // SSID and password are read from the fields at this moment rather than when start
                // was pressed, so a WiFi change in between alters the SSID sent.
                AddDeviceBiz.getInstance().toggleProvision(strNowSsid, strNowPwd, 60)
            }

            override fun onProvisioning() {
                Log.e("startAddDevice", "onProvisioning：配网中！")
            }

            override fun onProvisionedResult(success: Boolean, deviceInfo: DeviceInfo?, errorCode: DCErrorCode?) {
                // Provisioning is stopped first on both success and failure.
                AddDeviceBiz.getInstance().stopAddDevice()
                if (success) {
                    // 配网成功，则获取token
                    if (deviceInfo?.token == null || deviceInfo?.token == "") {
                        loadingDialog.updateStatusText(getString(R.string.huoqu_token))
                        LocalDeviceMgr.getInstance().getDeviceToken(activityContext,
                                deviceInfo?.productKey, deviceInfo?.deviceName, 60000, 5000, object : IOnDeviceTokenGetListener {
                            override fun onFail(reason: String) {
                                Log.e("getDeviceToken", "onFail：" + reason)
                                // A token failure ends the flow here, and no bind is attempted.
                                showMsgDialog("getDeviceToken，onFail：" + reason, false)
                            }

                            override fun onSuccess(token: String) {
                                deviceInfo?.token = token
                                Log.e("startAddDevice", "获取到token：" + token)
                                startBindDevice(deviceInfo)
                            }

                        })
                    } else {
                        startBindDevice(deviceInfo)
                    }
                } else {
                    Log.e("startAddDevice", "onProvisionedResult：" + success + " ," + deviceInfo + ",DCErrorCode：" + errorCode)
                    // One specific error code gets the caozuo_chaoshi message; any other shows the
                    // raw code and message, with null printed when errorCode is null.
                    if (errorCode?.code.equals("101617")) {
                        showMsgDialog(getString(R.string.caozuo_chaoshi), false)
                    } else {
                        showMsgDialog(errorCode?.code.toString() + "，Info：" + errorCode?.msg, false)
                    }
                }
            }

            override fun onProvisionStatus(provisionStatus: ProvisionStatus?) {
                Log.e("startAddDevice", "onProvisionStatus：" + provisionStatus)
            }

        })
    }

    fun initConfigNet() {
        val deviceInfo = DeviceInfo()
        deviceInfo.productKey = "YOUR_PRODUCT_KEY"  //产品key
        deviceInfo.deviceName = ""
        deviceInfo.linkType = "ForceAliLinkTypeBroadcast"
        AddDeviceBiz.getInstance().setDevice(deviceInfo)
    }

    fun startBindDevice(deviceInfo: DeviceInfo?) {
        loadingDialog.updateStatusText(getString(R.string.kaishi_bangding))
        // 设备绑定
        var device = Device()
        device.pk = deviceInfo?.productKey
        device.dn = deviceInfo?.deviceName
        device.token = deviceInfo?.token
        var bindBusiness = DeviceBindBusiness()
        // queryProductInfo is called before bindDevice on the same business object.
        bindBusiness.queryProductInfo(device)
        bindBusiness.bindDevice(device, object : OnBindDeviceCompletedListener {
            // Both failure overloads and the success callback end in showMsgDialog; only success
            // passes true, which lets the confirm button notify and close the page.
            override fun onFailed(e: Exception) {
                Log.e("startBindDevice", "onFailed：" + e.toString())
                showMsgDialog("startBindDevice，onFail：" + e.toString(), false)
            }

            override fun onSuccess(iotid: String) {
                Log.e("startBindDevice", "bindDevice,onSuccess：" + iotid)
                showMsgDialog(getString(R.string.bangding_chenggong), true)
            }

            override fun onFailed(code: Int, message: String, localizedMsg: String) {
                Log.e("startBindDevice", "onFailed：code:" + code + ",message:" + message + ",localizedMsg:" + localizedMsg)
                showMsgDialog("startBindDevice，onFail：code:" + code + ",localizedMsg：" + localizedMsg, false)
            }
        })
    }

    fun showMsgDialog(strContent: String, isOK: Boolean) {
        // The UI work is queued on handler instead of running inline, so SDK callbacks can call
        // this method.
        handler.post {
            loadingDialog.dismiss()
            Toast.makeText(this@NetConfigActivity, strContent, Toast.LENGTH_SHORT).show()
            var ad = AreaAddWindowHint(this, R.style.ASlideDialog, getString(R.string.system_hint), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(string: String?) {
                    if (isOK) {
                        // On a confirmed success, the BROADCAST_ADD_DEVICE intent is sent before
                        // the page finishes; on failures, confirming only closes the hint.
                        activityContext.sendBroadcast(Intent("BROADCAST_ADD_DEVICE"))
                        finish()
                    }
                }

                override fun cancelListener() {
                }

            }, strContent, true)
            ad.show()
        }
    }
}
