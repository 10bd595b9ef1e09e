package com.lanreFen

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity
import com.inuker.bluetooth.ClientManager
import com.lanreFen.data.SendDataHelperDoor
import com.lanreFen.data.ShareNoticeInfoCache
import com.lanreFen.myView.CustomViewPager
import com.lanreFen.myView.ScanBLEWindowDialog
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer

class MainCtrActivity : BaseActivity(), View.OnClickListener {
    companion object {
        lateinit var mainCtrActivity: MainCtrActivity
    }


    lateinit var scanBLEWindowDialog: ScanBLEWindowDialog
    lateinit var view2: View

    lateinit var mediaPlayer: MediaPlayer

    var bindHashMap: HashMap<String, String> = HashMap()//已绑定的设备
    var wifiDeviceList: ArrayList<DeviceInfoBean> = ArrayList()
    var iotAndMacHashMap: HashMap<String, String> = HashMap()//设备id和mac的关系

    var iNotification: Int=0//接收通知  0未收到1获取通知成功

    var isFirstAutoConfig: Boolean=false

    var isAutoReConnect: Boolean=false//判断是否是断开后自动重连

    var strWillBindNumber: String = ""//现在想要绑定的设备的编号

    var blNowBLEConnectState: Boolean=false//现在连接蓝牙的状态

    var strNowBLEDeviceMAC: String = ""//正在连接的蓝牙名称

    var strBLENewCtrPwd: String = ""//蓝牙读取到的新的控制密码

    var shareNoticeInfoCache: ShareNoticeInfoCache?=null


    var errorDialog: AlertDialog?=null


    fun getShareInfo() {
        loadingDialog!!.showAndMsg(getString(R.string.qing_shaohou))
        var params: MutableMap<String, Any> = java.util.HashMap<String, Any>()
        // Only the first page, of up to 100 share notices, is requested.
        params["pageNo"] = 1
        params["pageSize"] = 100

        var request = IoTRequestBuilder()
            .setPath("/uc/getShareNoticeList")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build();

        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                handler.post {
                    if (loadingDialog != null)
                        loadingDialog!!.dismiss()
                    showToast(e.message.toString())

                    // On any failure the flow still goes on to load the bound device list.
                    listByAccount()
                }
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                //回调给客户端响应的状态码和数据,注意当前代码处于异步情况下，进一步操作需要使用handler或者runOnUIThread来处理UI。
                var code: Int = response.getCode()
                var msg: String = response.getLocalizedMsg()

                if (code == HttpURLConnection.HTTP_OK) {
                    runOnUiThread {
                        if (loadingDialog != null)
                            loadingDialog!!.dismiss()
                        var data = response.getData()
                        // The cast assumes the response data is a JSONObject; anything else throws
                        // here on the UI thread.
                        var jsonObject = data as JSONObject
                        shareNoticeInfoCache = JSON.parseObject(jsonObject.toString(), ShareNoticeInfoCache::class.java)
                        analysisData()
                        Log.e("ShareInfoActivity","获取共享列表："+jsonObject)
                    }
                } else {
                    handler.post {
                        if (loadingDialog != null)
                            loadingDialog!!.dismiss()

                        showToast(msg)
                        listByAccount()
                    }
                }

            }
        })



    }

    /**
     * 绑定的获取用户设备列表
     */
    fun listByAccount() {
        loadingDialog!!.showAndMsg(getString(R.string.huoqu_shebei))
        // The lists are cleared before the request is sent, so they stay empty if the request
        // fails or returns no data.
        wifiDeviceList!!.clear()
        iotAndMacHashMap.clear()
        val map: java.util.HashMap<String, Any> = java.util.HashMap<String, Any>()
        val request = IoTRequestBuilder()
            .setPath("/uc/listBindingByAccount")
            .setScheme(Scheme.HTTPS) // 接口协议
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(map)
            .build()
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                handler.post {

                    loadingDialog!!.dismiss()
                    showToast(e.toString())
                    showErrorDialog(getString(R.string.huoqu_shibai) + ":" + e.toString())
                }
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                //回调给客户端响应的状态码和数据,注意当前代码处于异步情况下，进一步操作需要使用handler或者runOnUIThread来处理UI。
                var code: Int = response.getCode()
                var msg: String = response.getLocalizedMsg()
                // On a non-200 code the dialog is closed and showAccountError runs. The binding
                // slots are left untouched.
                if (code != HttpURLConnection.HTTP_OK) {
                    showToast(msg)
                    handler.post {
                        loadingDialog!!.dismiss()
                        showAccountError()
                    }
                    return
                }
                // Null data or non-JSONObject data only closes the dialog; no error is shown.
                val data: Any? = response.getData()
                if (data == null) {
                    handler.post {

                        loadingDialog!!.dismiss()
                    }
                    return
                }
                if (data !is JSONObject) {
                    handler.post {

                        loadingDialog!!.dismiss()
                    }
                    return
                }

                try {
                    val jsonArray = data!!.getJSONArray("data")
                    Log.e("BlueDeviceListActivity", "listByAccount,设备列表：" + jsonArray)

                    val list = JSON.parseArray(jsonArray.toString(), DeviceInfoBean::class.java)

                    //默认清空上次保存的绑定状态
                    var i = 1
                    // Slots STR_DOOR_BIND1..4 are blanked in both the map and SharedPreferences
                    // before the loop below refills them. A slot with no matching device therefore
                    // ends up unbound. This only runs after parseArray succeeds, so a parse
                    // failure leaves the previous bindings intact.
                    while (i <= 4) {
                        var sK = "STR_DOOR_BIND" + i.toString()
                        bindHashMap!!.put(sK, "")
                        DemoApplication.getInstance()
                            .saveStringValueBySharedPreferences(sK, "")
                        i++
                    }
                    i = 0
                    var l = list.size
                    while (i < l) {

                        var dn = list[i].deviceName
                        var iotid = list[i].iotId
                        var nName = list[i].nickName


                        Log.e("BlueDeviceListActivity", "listByAccount,dn:" + dn + ",iotid:" + iotid + " ，该设备昵称为：" + nName)

                        // Devices with an empty nickName are skipped. The nickName is used as the
                        // binding key, so a device whose nickName is "STR_DOOR_BIND2" fills slot
                        // 2.
                        if (nName != "") {
                            //更新本系列设备的绑定状态
                            iotAndMacHashMap!!.put(iotid, list[i].deviceName)
                            bindHashMap!!.put(nName, iotid)
                            wifiDeviceList!!.add(list[i])

                            //保存当前绑定状态
                            DemoApplication.getInstance()
                                .saveStringValueBySharedPreferences(nName, iotid)
                        }

                        i++
                    }

                    handler.post {

                        loadingDialog!!.dismiss()

                        // The SmartLinkActivity jump happens at most once per launch. The flag
                        // comes from the "AutoConfig" extra and is cleared here.
                        if(isFirstAutoConfig){
                            startActivity(Intent(activityContext,SmartLinkActivity()::class.java))
                            isFirstAutoConfig=false
                        }

                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    showToast(e.toString())
                    handler.post {

                        loadingDialog!!.dismiss()
                        showErrorDialog(getString(R.string.huoqu_shibai) + ":" + e.toString())
                    }

                }


            }
        })


    }


    val scanBLEDialogListener: ScanBLEWindowDialog.PeriodListener =
        object : ScanBLEWindowDialog.PeriodListener {
            override fun ok(str: String, nowPosition: Int) {//原先有连接的删除该连接到连接新的

                // nowPosition becomes the slot number to bind, and str is kept as the MAC of the
                // device being connected.
                strWillBindNumber = nowPosition.toString()
                strNowBLEDeviceMAC = str
                connect(str)

            }
        }


    override fun onClick(v: View?) {//单机事件

        when (v?.id) {


            com.smart.liangdoor.R.id.imgBack -> {
                finish()
            }
            com.smart.liangdoor.R.id.imgScan -> {
                Router.getInstance().toUrl(activityContext, "page/scan")
            }

            com.smart.liangdoor.R.id.tvControl -> {
                // The page is only switched when a different page is showing.
                if (findViewById<CustomViewPager>(R.id.viewPager).getCurrentItem() != 0) {
                    findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                }

            }

            com.smart.liangdoor.R.id.tvSet -> {
                if (findViewById<CustomViewPager>(R.id.viewPager).getCurrentItem() != 1) {
                    findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1)
                }
            }

            com.smart.liangdoor.R.id.imgUp -> {

                SendDataMethod("CMD_NAME_UP", true,true)


            }
            com.smart.liangdoor.R.id.imgDown -> {


                SendDataMethod("CMD_NAME_DOWN", true,true)

            }
            com.smart.liangdoor.R.id.imgLock -> {


                SendDataMethod("CMD_NAME_LOCK", true,true)

            }
            com.smart.liangdoor.R.id.imgStop -> {

                SendDataMethod("CMD_NAME_STOP", true,true)

            }


        }

    }

    //自动打开定时器
    var timerAutoOpen: Timer = Timer()


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainctr)
         // Holds the most recently created instance. Reading it before any onCreate throws
         // UninitializedPropertyAccessException.
         mainCtrActivity=this
        scanBLEWindowDialog = ScanBLEWindowDialog(activityContext, R.style.Dialogstyle, scanBLEDialogListener,getString(R.string.xuanze_lanya))
              scanBLEWindowDialog.setOnDismissListener { }


        mediaPlayer = MediaPlayer.create(this, R.raw.shake)
        initUI()

        initUI1()
        initUI2()
        initDataByType()


        bindReceiver()
        // This is read after initDataByType has run, so it only affects the list loads that
        // complete after this point.
        isFirstAutoConfig=intent.getBooleanExtra("AutoConfig",false)
    }

    val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }



    /**
     * Returns exactly four labels, one per STR_DOOR_BIND1..4 slot, read from SharedPreferences.
     * With isIdentity, each bound label also gets a role line from wifiDeviceList.
     */
    fun getBindStateByDoor(isIdentity:Boolean): Array<String> {

        var arrayOf= arrayOf( DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND1"),
        DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND2"),
        DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND3")
        , DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND4"))

        if(isIdentity){
         var   str1 = ""
         var   str2 = ""
         var   str3 = ""
         var   str4 = ""


            // Each device fills at most one slot: the else-if chain stops at the first slot whose
            // iotId matches, ignoring case. Slots with no matching device in wifiDeviceList keep
            // an empty role suffix.
            for ( mbean in wifiDeviceList!!){//确认我扫描的是 曾经绑定过的门
                    if(mbean.iotId.equals(arrayOf[0],true))
                    {
                        str1 = if(mbean.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }
                else  if(mbean.iotId.equals(arrayOf[1],true))
                    {
                        str2 = if(mbean.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }else  if(mbean.iotId.equals(arrayOf[2],true))
                    {
                        str3 = if(mbean.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }else  if(mbean.iotId.equals(arrayOf[3],true))
                    {
                        str4 = if(mbean.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }
            }

        // An empty slot shows R.string.wei_bangding in parentheses; otherwise the stored iotId is
        // shown in parentheses, plus the role suffix. Example: slot 1 holds "abc" and the matching
        // device has owned == 1, giving "(abc)\n(" + R.string.guanli_yuan + ")".
        return arrayOf(if(arrayOf[0]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[0]+")"+str1,
            if(arrayOf[1]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[1]+")"+str2,
            if(arrayOf[2]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[2]+")"+str3,
            if(arrayOf[3]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[3]+")"+str4)
        }else  return arrayOf(if(arrayOf[0]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[0]+")",
            if(arrayOf[1]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[1]+")",
            if(arrayOf[2]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[2]+")",
            if(arrayOf[3]=="") "("+getString(R.string.wei_bangding)+")" else "("+arrayOf[3]+")")
    }

    fun onDeleteBLEDevice(strKey:String,strDeviceMac:String  ) {//删除设备的解绑
        // The reconnect flag is cleared before the listener is removed and the link is dropped.
        isAutoReConnect = false
        ClientManager.getClient().unregisterConnectStatusListener(strDeviceMac, null)
        ClientManager.getClient().disconnect(strDeviceMac)
        // The binding is cleared in memory and in SharedPreferences, so getBindStateByDoor reports
        // this slot as unbound afterwards.
        SendDataHelperDoor.sharedInstance(activityContext).strDeviceID = ""
        view2.findViewById<TextView>(R.id.tvValue0).text = ""
        bindHashMap.put(strKey, "")
        DemoApplication.getInstance().saveStringValueBySharedPreferences(strKey, "")
        //这里把曾经的密码都删除
        var strDKey = strKey.substring(strKey.length - 1)
        DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_PWD" + strDKey, "")
        showToast(getString(R.string.shanchu_chenggong))


    }

    //删除绑定通知
    val deleteBindListener: View.OnLongClickListener = View.OnLongClickListener { true }

}
