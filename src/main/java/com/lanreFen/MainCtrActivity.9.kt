package com.lanreFen

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.lanreFen.data.ShakeUtils
import com.lanreFen.myView.CustomViewPager
import com.lanreFen.myView.ScanBLEWindowDialog
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import org.json.JSONException
import org.json.JSONObject

class MainCtrActivity() : BaseActivity(), View.OnClickListener {
    lateinit var scanBLEWindowDialog: ScanBLEWindowDialog
    var errorDialog: AlertDialog? = null
    var iNotification = 0
    private lateinit var mShakeUtils: ShakeUtils
    var isFirstAutoConfig = false
    lateinit var wifiDeviceList: ArrayList<DeviceInfoBean>
    lateinit var iotAndMacHashMap: HashMap<String, String>
    lateinit var bindHashMap: HashMap<String, String>
    lateinit var strWillBindNumber: String
    lateinit var strNowBLEDeviceMAC: String
    lateinit var strBLENewCtrPwd: String
    private lateinit var mConnectStatusListener: BleConnectStatusListener
    var blNowBLEConnectState: Boolean = false
    var isAutoReConnect = false
    private lateinit var ReConnectRunable: Runnable
    lateinit var timerAutoOpen: Timer
    lateinit var broadcastReceiver: BroadcastReceiver
        private set

    companion object {
        lateinit var mainCtrActivity: MainCtrActivity

        /**
         * Throws if mainCtrActivity has not been assigned yet, since it is lateinit.
         */
        fun getInstance(): MainCtrActivity {
            return mainCtrActivity
        }
    }

    /**
     * Unbinds the device from the account. Local maps and preferences change only after a 200
     * response, on the handler.
     */
    fun onDeleteWIFIDevice(strKey: String, strIotID: String) {      //wifi设备、删除设备
        val bindMap = HashMap<String, Any>()
        bindMap["iotId"] = strIotID

        // HTTPS is set here; the share and confirm requests leave the scheme at the builder's
        // default.
        val bindDeviceRequest = IoTRequestBuilder()
            .setPath("/uc/unbindAccountAndDev")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(bindMap).build()
        IoTAPIClientFactory().getClient().send(bindDeviceRequest, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                handler.post {
                    loadingDialog.dismiss()
                    Toast.makeText(activityContext, e.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val code = response.code
                val msg = response.localizedMsg   // 把错误消息读取出来

                // Any code other than 200 counts as failure: the message is shown and no local
                // state is cleared.
                if (code != 200) {    // success is 200
                    handler.post {
                        loadingDialog.dismiss()
                        Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                handler.post {
                    loadingDialog.dismiss()
                    // The key stays in bindHashMap and in shared preferences, set to an empty
                    // value rather than removed.
                    bindHashMap[strKey] = ""
                    DemoApplication.getInstance().saveStringValueBySharedPreferences(strKey, "")
                    showToast(getString(R.string.shanchu_chenggong)) //删除成功
                    // Leaves the loop right after remove, so forEach never advances its iterator
                    // over the changed list. Only the first matching device is removed and
                    // cleared.
                    run breaking@{
                        wifiDeviceList.forEach {
                            // The iotId match ignores case.
                            if (it.iotId.equals(strIotID, true)) {
                                wifiDeviceList.remove(it)
                                DemoApplication.getInstance()
                                    .saveStringValueBySharedPreferences(strIotID, "")
                                iotAndMacHashMap[strIotID] = ""
                                return@breaking
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mShakeUtils.onPause()
        startAutoOpenByTime(false)
        // The auto-reconnect flag is cleared and the pending ReConnectRunable removed, so no
        // queued reconnect runs after destruction.
        isAutoReConnect = false
        handler.removeCallbacks(ReConnectRunable)
        unregisterReceiver(broadcastReceiver)
        // An empty MAC means no BLE device to release. Otherwise the status listener is
        // unregistered first, then the device is disconnected.
        if (!strNowBLEDeviceMAC.equals("")) {
            ClientManager.getClient().unregisterConnectStatusListener(
                strNowBLEDeviceMAC,
                mConnectStatusListener
            )
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // repeatCount == 0 ignores the auto-repeat events from a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            val pager = findViewById<CustomViewPager>(R.id.viewPager)
            // Back on any page but the first returns to page 0 and consumes the key. On page 0 the
            // default back handling runs.
            if (pager.currentItem != 0) { //如果当前页面不是首页
                pager.currentItem = 0  // 将当前页面置为首页
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with mShakeUtils.onPause in onDestroy. onPause leaves shake detection running
        // while the activity is paused.
        mShakeUtils.onResume()
    }

    fun onShareQRDevice(strIotID: String) {   //分享wifi型设备、分享
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        val params = HashMap<String, Any>()
        val lsIotId = ArrayList<String>()
        val lsSceneId = ArrayList<String>()
        // Only this one device is shared. sceneIdList is sent empty.
        lsIotId.addAll(arrayListOf(strIotID))
        params["iotIdList"] = lsIotId
        params["sceneIdList"] = lsSceneId

        val bindDeviceRequest = IoTRequestBuilder()
            .setPath("/uc/generateShareQrCode")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        IoTAPIClientFactory().getClient().send(bindDeviceRequest, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                handler.post {
                    loadingDialog.dismiss()
                    Toast.makeText(activityContext, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val code = response.code
                val msg = response.localizedMsg   // 把错误消息读取出来

                if (code != 200) {    // success is 200
                    handler.post {
                        loadingDialog.dismiss()
                        Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                try {
                    handler.post {
                        loadingDialog.dismiss()
                        val jsonObject = response.data as JSONObject
                        val intent = Intent(activityContext, QrCodeShareActivity()::class.java)
                        var deviceKey = DemoApplication.getInstance()
                            .getStringValueBySharedPreferences(strIotID) //得到设备密钥
                        intent.putExtra(
                            "qrKey",
                            "WIFI" + "&" + jsonObject.getString("qrKey") + "&" + strIotID + "&" + deviceKey
                        )
                        startActivity(intent)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * recordId is sent as a one-element list. isAction true sends agree = 1, false sends agree =
     * 0.
     */
    fun receiveOrRefuse(
        recordId: String,         //0：不同意；1：同意
        isAction: Boolean,
        strIotID: String
    ) {
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        val ids = ArrayList<String>()
        ids.add(recordId)
        val bindMap = HashMap<String, Any>()
        bindMap["recordIdList"] = ids
        if (isAction) {
            bindMap["agree"] = 1
        } else {
            bindMap["agree"] = 0
        }


        val bindDeviceRequest = IoTRequestBuilder()
            .setPath("/uc/confirmShare")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(bindMap).build()
        IoTAPIClientFactory().getClient()
            .send(bindDeviceRequest, object : IoTCallback {
                override fun onFailure(request: IoTRequest, e: Exception) {
                    handler.post {
                        loadingDialog.dismiss()
                        Toast.makeText(activityContext, e.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    val code = response.code
                    val msg = response.localizedMsg
                    // The dialog is dismissed on every response. Success shows nothing; only a
                    // non-200 code shows localizedMsg.
                    handler.post {
                        loadingDialog.dismiss()
                        if (code != 200) {
                            Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    } // end fun

}
