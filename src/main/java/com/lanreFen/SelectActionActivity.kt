/*
 * Screen for choosing how to add a Wi-Fi device, with buttons leading to smart-link setup, the
 * Wi-Fi device list or the scan page. On creation it registers a broadcast receiver and checks the
 * account's bindings through the IoT API. If that check fails, a dialog offers to log out.
 * Broadcasts drive the rest of the flow: a scan result is sent to the share-QR binding endpoint. A
 * successful logout broadcasts BROADCAST_RESELECT, which the same receiver turns into finish().
 * The receiver is registered in onCreate and unregistered in onDestroy, so those two calls must
 * stay paired.
 */
package com.lanreFen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity
import com.lanreFen.myView.AreaAddWindowHint

/**
 * 选择配网方式
 */
class SelectActionActivity : BaseActivity() {
    /**
     * Dispatches on the action string; an action not matched by any branch of the when falls
     * through with no effect.
     */
    val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action!!){
                "BROADCAST_ADD_DEVICE" -> startActivity(Intent(activityContext,WIFIDeviceListActivity().javaClass))
                "SCAN" ->{
                    // The SCAN extra holds the scanned text, which is passed on unchanged as the
                    // qrKey parameter.
                    val strCode: String = intent!!.getStringExtra("SCAN")
                    discernQRCode(strCode)
                }
                "BROADCAST_RESELECT" -> finish()
            }
        }
    }

    /**
     * On API 33 (TIRAMISU) and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps do not reach it; older versions use the two-argument overload.
     */
    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_ADD_DEVICE")
        intentFilter.addAction("BROADCAST_RESELECT")
        intentFilter.addAction("SCAN")
        intentFilter.addAction("AutoDisconnectDevice")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activityContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activityContext.registerReceiver(broadcastReceiver,intentFilter)
        }
    }

    /**
     * A response code of exactly 200 opens the Wi-Fi device list, any other code shows the
     * server's localized message, and a transport failure shows the exception message.
     */
    private fun discernQRCode(strCode:String) {
        val params: MutableMap<String,Any> = HashMap()
        params["qrKey"] = strCode
        val request: IoTRequest = IoTRequestBuilder()
            .setPath("/uc/scanBindByShareQrCode")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params).build()
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                showToast(e.message)
            }
            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val code = response.code
                val localizedMsg = response.localizedMsg
                if (code != 200) {
                    showToast(localizedMsg)
                } else {
                    startActivity(Intent(activityContext,WIFIDeviceListActivity::class.java))
                }
            }
        })
    }

    /**
     * Confirming the dialog logs out, and on success sends BROADCAST_RESELECT, which the receiver
     * above handles by finishing this activity; cancelling does nothing.
     */
    private fun showAccountError(){
        AreaAddWindowHint(activityContext, R.style.ASlideDialog, getString(R.string.system_hint), object :
            AreaAddWindowHint.PeriodListener {
            override fun refreshListener(string: String?) {
                LoginBusiness.logout(object : ILogoutCallback {
                    override fun onLogoutSuccess() {
                        showToast(getString(R.string.account_logout_success))
                        activityContext.sendBroadcast(Intent(
                            "BROADCAST_RESELECT"))
                    }
                    override fun onLogoutFailed(code: Int, error: String) {
                        showToast(getString(R.string.account_logout_failed))
                    }
                })
            }

            override fun cancelListener() {

            }
        }, getString(R.string.zhanghao_yichang), false).show()
    }

    /**
     * Used here only as an account check: the binding list is requested with empty parameters and
     * its body is not read, and only the response code decides between dismissing the loading
     * dialog and showing the account error dialog.
     */
    fun listByAccount() {
        loadingDialog.show()
        val params: MutableMap<String,Any> = HashMap()
        val request: IoTRequest = IoTRequestBuilder()
            .setPath("/uc/listBindingByAccount")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params).build()
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                // The failure path both dismisses the loading dialog and shows the account error
                // dialog, the same as a non-200 response.
                handler.post(Runnable {
                    loadingDialog.dismiss()
                    showAccountError()
                })
                showToast(e.toString())
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                val code = response.code
                val localizedMsg = response.localizedMsg
                if (code != 200) {
                    showToast(localizedMsg)
                    handler.post(Runnable {
                        loadingDialog.dismiss()
                        showAccountError()
                    })
                    // Returning here keeps the success branch from posting a second dismiss after
                    // the error dialog has been queued.
                    return
                }
                handler.post(Runnable {
                    loadingDialog.dismiss()
                })
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_action)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.llNewConnect).setOnClickListener {
            startActivity(Intent(activityContext, SmartLinkActivity().javaClass))
        }
        findViewById<LinearLayout>(R.id.llList).setOnClickListener {
            startActivity(Intent(activityContext, WIFIDeviceListActivity().javaClass))
        }
        findViewById<LinearLayout>(R.id.llScanQR).setOnClickListener {
            // 启动扫码页面
            Router.getInstance().toUrl(activityContext, "page/scan")
        }
        // This registration must happen on every creation because onDestroy unregisters the
        // receiver unconditionally.
        bindReceiver()
        listByAccount()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in bindReceiver.
        unregisterReceiver(broadcastReceiver)
    }
}
