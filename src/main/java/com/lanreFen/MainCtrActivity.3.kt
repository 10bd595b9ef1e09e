package com.lanreFen

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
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
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.lanreFen.data.SendDataHelperDoor
import com.lanreFen.data.ShareInfo
import com.lanreFen.data.ShareNoticeInfoCache
import com.lanreFen.myView.EditBLEPwdWindowDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

class MainCtrActivity : BaseActivity(), View.OnClickListener
{

    lateinit var strNowBLEDeviceMAC: String

    lateinit var mediaPlayer : MediaPlayer

    private val mNotifyRsp: BleNotifyResponse

    // All five ids are 16-bit short ids on the standard Bluetooth base UUID. ff01 is the service,
    // and the rest are characteristics within it.
    private var mService = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb")
    private var mCharacterWrite= UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")
    private var mCharacterRead= UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb")
    private var mCharacterChangePwd = UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb")
    private var mCharacterAutoPwd = UUID.fromString("0000ff07-0000-1000-8000-00805f9b34fb")

    var iSetNickCount = 0

    lateinit var view1: View
    lateinit var view2: View
    // Gates both data sends and the password write. When false, only an offline toast is shown.
    var blNowBLEConnectState: Boolean = false

    private var strNowCtrDoorNumber: String = ""

    private var COUNTS = 5    //设置时间为5000 * 5 = 25秒 频闪
    private var iPeriod: Long = 5000

    var shareNoticeInfoCache: ShareNoticeInfoCache?= null

    lateinit var broadcastReceiver: BroadcastReceiver

    lateinit var wifiDeviceList: ArrayList<DeviceInfoBean>

    lateinit var strWillBindNumber: String

    private var strWifiBindMac: String = ""  // 当前正在解绑或者绑定的设配的mac地址

    private var strNowSendData: String = ""

    private fun SendDataMethod(strKey: String, isShowDialog: Boolean , isTimtOut: Boolean)
    {
        val strDeviceIotId = DemoApplication.getInstance().getStringValueBySharedPreferences(strNowCtrDoorNumber)
        val strData = DemoApplication.getInstance().getStringValueBySharedPreferences(strKey)
        // The door number key maps to a stored iotId. An empty value means no bound device, and
        // this is checked before either BLE or WiFi control is tried.
        if(strDeviceIotId.equals("") )
        {
            showToast(getString(R.string.wei_bangding_shebei))
            return
        }

        // BLE 控制
        if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))
        {
            if(blNowBLEConnectState)
            {
                // strNowSendData is updated only when a send actually starts.
                strNowSendData = strData

                // In BLE mode the payload goes to the connected MAC, not to the stored iotId.
                SendDataHelperDoor.sharedInstance(mContext).StartSendData(strNowBLEDeviceMAC, strData, isShowDialog, isTimtOut)
            }
            else
            {
                showToast(getString(R.string.shebei_lixian))
            }

        }
        else  // wifi控制
        {
            // iotIds are matched ignoring case, and only the first match is used. If no listed
            // device matches, nothing is sent and no message is shown.
            for(i in 0 until wifiDeviceList.size)
            {
                if(wifiDeviceList[i].iotId.equals(strDeviceIotId, true) )
                {
                    // A status of 1 is the only value treated as online.
                    if(wifiDeviceList[i].status != 1)
                    {
                        showToast(getString(R.string.shebei_lixian))
                    }
                   else
                    {
                        strNowSendData = strData
                        SendDataHelperDoor.sharedInstance(mContext).StartSendData(strDeviceIotId, strData, isShowDialog, isTimtOut)
                    }
                    break;
                }
            }
        }
    }

    //------------------------------门锁分享部分——------------------------------------
    lateinit var sureShareList: ArrayList<ShareNoticeInfoCache.DataBean>  // 等待确认的分享

    private fun ShareManage(iotId: String)
    {
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))

        var listByDevHashMap: HashMap<String, Any> = HashMap()
        listByDevHashMap.put("iotId", iotId)
        var request: IoTRequest = IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(listByDevHashMap).build()
        var client = IoTAPIClientFactory().getClient()
        client.send(request, object :IoTCallback {
            override fun onFailure(request: IoTRequest, e: java.lang.Exception) {
                showToast(e.message.toString())
                // IoT callbacks may arrive off the main thread, so UI work is posted to it.
                runOnUiThread(){
                    loadingDialog.dismissAndTime()
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                runOnUiThread(){
                    loadingDialog.dismissAndTime()
                }
                var Message: String = response.localizedMsg
                var Code: Int = response.code
                if (Code != 200) {
                    showToast(Message)
                } else {
                    var dataJson = response.data as JSONObject
                    var shareList: List<ShareInfo>
                    try {
                        shareList = JSON.parseArray(dataJson.getJSONArray("data").toString(),ShareInfo::class.java)
                        // A list with fewer than two bindings only shows a toast. The manager page
                        // opens only when there are other bindings.
                        if(shareList.size > 1)
                        {
                            // The List is copied into an ArrayList so the Serializable putExtra
                            // overload applies.
                            var shareListRun: ArrayList<ShareInfo>  = ArrayList()

                            shareListRun.addAll(shareList)

                            val intent = Intent(mContext, ShareManagerInfoActivity::class.java)
                            intent.putExtra("shareList", shareListRun)
                            intent.putExtra("iotID", iotId)

                            handler.post {

                                startActivity(intent)
                            }
                        } else
                        {
                            showToast(getString(R.string.meiyou_qitabangding))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    internal fun SureShareDialog()
    {
        // Only the first pending share is shown, one dialog at a time. An empty list falls through
        // to reloading with listByAccount.
        if(sureShareList.size > 0)
        {
            var userInfo :ShareNoticeInfoCache.DataBean = sureShareList[0]
            var recordId = userInfo.recordId
            var IniId = userInfo.targetId

            var timeDetail: String = ""
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            // gmtCreate is read as epoch milliseconds and formatted in the device's default time
            // zone.
            var dateTest = Date(userInfo.gmtCreate)
            var timeTest = format.format(dateTest)
            timeDetail += timeTest + "\n" + getString(R.string.lai_zi) + userInfo.initiatorAlias + getString(R.string.fenxiagn_de_shebei)

            val builder = AlertDialog.Builder(this, 0)
            builder.setTitle(getString(R.string.fenxiang_xiaoxi))
            builder.setMessage(timeDetail)
            builder.setIcon(R.drawable.img_app_logo)

            // The dialog cannot be dismissed without a choice. Both buttons pass the same recordId
            // and targetId to receiveOrRefuse.
            builder.setCancelable(false)  // 对话框以外的区域是否可以取消
            builder.setPositiveButton(getString(R.string.jie_shou)) { dialog, which ->
                receiveOrRefuse(recordId, true, IniId)
                dialog.dismiss()
            }
            builder.setNegativeButton(getString(R.string.ju_jue)){dialog, which ->
                receiveOrRefuse(recordId, false, IniId)
                dialog.dismiss()
            }

            builder.create().show()
        }
        else
        {
            this.listByAccount()
        }
    }

    //修改设备别名
    internal fun bindLocationByNickName(strIotID: String, strLocation: String)
    {
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))  //表示该函数是一个耗时函数 ，请设置菊花
        // The counter is decremented before the request is sent, whatever its result. The outcome
        // is handled in BindLocationNickNameCallback.
        iSetNickCount --

        val payloadObj = HashMap<String, Any?>()
        // groupId is sent explicitly as null rather than left out.
        payloadObj.put("groupId", null)
        payloadObj.put("iotId", strIotID)   //设备id
        payloadObj.put("nickName", strLocation) // 设备别名

        var request = IoTRequestBuilder()
                .setPath("/uc/setDeviceNickName") //设置设备别名接口
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")  //设置Api版本
                .setAuthType("iotAuth")
                .setParams(payloadObj).build()  //拼装请求参数

        var client = IoTAPIClientFactory().getClient()

        client.send(request, BindLocationNickNameCallback(this, strIotID, strLocation))

    }

    private fun bindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_DEVICE_STATUS")
        intentFilter.addAction("BROADCAST_DEVICE_STATUS_UNBIND")
        intentFilter.addAction("BROADCAST_RESULT_DATA_WIFI")
        intentFilter.addAction("BROADCAST_RESULT_DATA_BLE")
        intentFilter.addAction("BROADCAST_DEVICE_UPDATE_LIST")
        intentFilter.addAction("SCAN")
        // broadcastReceiver must be initialised before this call. It is registered on mContext, so
        // it has to be unregistered from that same context.
        mContext.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun changeAutoDoor(iRLID: Int)
    {
        // Both auto modes are available only under BLE control.
        if(DemoApplication.getInstance().strNowCtrType != "BLE_CTR")
        {
            showToast(getString(R.string.jin_zhichi_lanya))
        }
        else
        {
            // Auto-open and auto-shake are mutually exclusive: turning one on turns the other off.
            // Turning one off leaves the other unchanged.
            when(iRLID)
            {
                com.smart.liangdoor.R.id.rlAutoOpen -> {
                    // The view tag holds the on/off state. A null tag becomes "null", which reads
                    // as false.
                    if(findViewById<RelativeLayout>(R.id.rlAutoOpen).tag.toString().toBoolean())
                    {
                        startAutoOpenByTime(false)
                    }
                    else
                    {
                        startAutoOpenByTime(true)
                        findViewById<RelativeLayout>(R.id.rlAutoShake).tag = false
                        findViewById<ImageView>(R.id.imgAutoShake).setImageDrawable(resources.getDrawable(R.drawable.img_check_false))
                    }
                }

                com.smart.liangdoor.R.id.rlAutoShake -> {
                    if(findViewById<RelativeLayout>(R.id.rlAutoShake).tag.toString().toBoolean())
                    {
                        findViewById<RelativeLayout>(R.id.rlAutoShake).tag = false
                        findViewById<ImageView>(R.id.imgAutoShake).setImageDrawable(resources.getDrawable(R.drawable.img_check_false))
                    }
                    else
                    {
                        findViewById<RelativeLayout>(R.id.rlAutoShake).tag = true
                        findViewById<ImageView>(R.id.imgAutoShake).setImageDrawable(resources.getDrawable(R.drawable.img_check_true))
                        startAutoOpenByTime(false)
                    }
                }
            }

        }
    }

    /**
     * 密码校验
     */
    private fun checkBleCtrPwd(strPwd: String)
    {
        // An empty password opens the input dialog instead of writing. Whatever is typed comes
        // back through this method, so an empty entry reopens the dialog. Cancelling is the only
        // way out of the loop, and it turns auto-reconnect off before disconnecting.
        if(strPwd == "")
        {
            val pwdDialog = EditBLEPwdWindowDialog(mContext, R.style.Dialogstyle, getString(R.string.mima_jiaoyan), object : EditBLEPwdWindowDialog.PeriodListener {
                override fun refreshListener(string: String) {
                    checkBleCtrPwd(string)
                }
                override fun cancelListener() {
                    loadingDialog.dismiss()
                    setAutoReConnect(false)
                    showToast(getString(R.string.lianjie_duankai))
                    ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
                }
            }, "")

            pwdDialog.show()
        }
        else
        {
            if(blNowBLEConnectState)
            {
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                // The password is written as UTF-8 bytes to the same characteristic that is then
                // read for the result. The read starts only after the write reports success.
                ClientManager.getClient().write(strNowBLEDeviceMAC, mService, mCharacterAutoPwd, strPwd.toByteArray(),object : BleWriteResponse
                {
                    override fun onResponse(code: Int)
                    {
                        if (code == Code.REQUEST_SUCCESS)
                        {
                            Log.e("MainCtrActivity", "BLE,密码校验，发送成功！")
                            ClientManager.getClient().read(strNowBLEDeviceMAC, mService, mCharacterAutoPwd,
                                    object : BleReadResponse {
                                        override fun onResponse(code: Int, data: ByteArray?) {
                                            if(code == Code.REQUEST_SUCCESS)
                                            {
                                                var strRead = NetworkUtils.bytesToHexString(data)

                                                Log.e("MainCtrAcitivty", "BLE,密码校验结果: " + strRead)
                                                // The read-back bytes are compared as a hex string,
                                                // so only the exact two bytes 0x01 0x00 count as an
                                                // accepted password; any other reply reopens the
                                                // dialog.
                                                if(strRead == "0100")
                                                {
                                                    // The password is stored under "STR_DOOR_PWD" plus
                                                    // the last character of strWillBindNumber, e.g.
                                                    // "door3" gives "STR_DOOR_PWD3". strWillBindNumber
                                                    // must be set and non-empty before this point, or
                                                    // substring throws.
                                                    var strDoorId = strWillBindNumber.substring(strWillBindNumber.length - 1)
                                                    DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_PWD" + strDoorId, strPwd)
                                                    // 更新密码
                                                    val tvPwd = view2.findViewById<TextView>(R.id.tvValue0)
                                                    tvPwd.text = strPwd
                                                    setINotification(16)
                                                    // Notifications on the read characteristic are
                                                    // subscribed only after the password is accepted.
                                                    ClientManager.getClient().notify(strNowBLEDeviceMAC, mService, mCharacterRead, mNotifyRsp)
                                                }
                                                else
                                                {
                                                    showToast(getString(R.string.mima_cuowu))
                                                    // Every failure path below re-prompts by calling
                                                    // back with an empty string.
                                                    checkBleCtrPwd("")
                                                }
                                            }
                                            else
                                            {
                                                loadingDialog.dismiss()
                                                showToast("read error,code：" + Code.toString(code))
                                                Log.e("MainCtrAcitivty", "BLE,密码校验结果，读取失败！code：" + Code.toString(code))
                                                checkBleCtrPwd("")
                                            }
                                        }
                                    })
                             }
                        else
                            {
                                loadingDialog.dismiss()
                                showToast("send error,code：" + Code.toString(code))
                                Log.e("MainCtrAcitivty", "BLE,密码校验，发送失败！code：" + Code.toString(code))
                                checkBleCtrPwd("")
                            }
                           }
                        })
            }
            else
            {
                showToast(getString(R.string.shebei_lixian))
            }
        }
    }

    // ---------------------------------------------end----------------------------------------------
}
