package com.lanreFen

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.lanreFen.dao.LocalHistoryInfoDao
import com.lanreFen.data.CtrHistoryInfo
import com.lanreFen.data.ShareNoticeInfoCache
import com.lanreFen.myView.AreaAddWindowHint
import com.lanreFen.myView.EditCMDAreaWindowDialog
import com.lanreFen.myView.EditDoorNameAreaWindowDialog
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class MainCtrActivity : BaseActivity(), View.OnClickListener {

    var shareNoticeInfoCache: ShareNoticeInfoCache? = null
    private lateinit var view1: View
    lateinit var view2: View
    var strNowCtrDoorNumber = ""
    var bindHashMap = HashMap<String,String>()
    var sureShareList = ArrayList<ShareNoticeInfoCache.DataBean>()

    /***************************蓝牙部分**************************************/
    private val mSearchResponse: SearchResponse = object : SearchResponse {
        override fun onSearchStarted() {
            Log.e("mSearchResponse","onSearchStarted：开始搜索设备")
        }

        override fun onDeviceFounded(device: SearchResult) {
            // mBleDeviceBase must be set before a scan starts, because every device found is
            // checked against its MAC.
            if (device.address.equals(PublicDataManage.mBleDeviceBase!!.DeviceMac)) {
                Log.e("mSearchResponse","onDeviceFounded：结束搜索设备")
                // The scan stops on the first MAC match, so the stored device is the first one
                // seen with that address.
                ClientManager.getClient().stopSearch()
                PublicDataManage.mBleDeviceBase!!.device = device
                connectBlueDevice()
            } else {
                Log.e("mSearchResponse","onDeviceFounded：搜索WiFi"+device.name + ":" + device.device.address + ":" + device.isConnectable())
            }
        }

        override fun onSearchStopped() {
            Log.e("mSearchResponse","onSearchStopped：搜索设备结束")
            //核对蓝牙连接状态
            GetBlueStatue()
        }

        override fun onSearchCanceled() {
            Log.e("mSearchResponse","onSearchCanceled：设备搜索被取消")
        }
    }

    /***************************蓝牙部分**************************************/

    private fun insertCmdHistory(strBindDoorNumber: String, strData: String, strType: String) {
        var currentTime = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        // The door key must be non-empty: its last character becomes the name suffix, so
        // "STR_DOOR_BIND2" reads "STR_DOOR_NAME2".
        val doorName = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME"+strBindDoorNumber.toString().substring(strBindDoorNumber.length-1))
        val ctrHistoryInfo = CtrHistoryInfo(strBindDoorNumber,currentTime.format(Date()) ,doorName,strData,strType)
        // A new DAO is opened for each record and closed right after the single insert.
        val localHistoryInfoDao = LocalHistoryInfoDao(activityContext)
        localHistoryInfoDao.insertSingleData(ctrHistoryInfo)
        localHistoryInfoDao.closeDb()
    }

    /**
     * When finishOnFailure is true, the activity closes even if logout fails. Otherwise it stays
     * open and shows an error toast.
     */
    private fun logoutInfo(finishOnFailure: Boolean) {
        LoginBusiness.logout(object : ILogoutCallback {
            override fun onLogoutSuccess() {
                loadingDialog.dismiss()
                finish()
            }

            override fun onLogoutFailed(i: Int, s: String) {
                loadingDialog.dismiss()
                if (finishOnFailure) {
                    finish()
                    return
                }
                showToast(getString(R.string.account_logout_failed))
            }
        })
    }

    private fun onSelectShareDevWIFI(strTitle: String, isShareManage:Boolean) {
        val door1 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val door2 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val door3 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val door4 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")
        val doorBindArray = getBindStateByDoor(true)
        val strName = arrayOf(""+door1+doorBindArray[0], ""+door2+doorBindArray[1],""+door3+doorBindArray[2],""+door4+doorBindArray[3])
        val builder = AlertDialog.Builder(this@MainCtrActivity, 0)
        // The chosen index is held in a Ref because the item-click lambda updates it. It starts at
        // 0 to match the item checked by default.
        val selectedIndex = Ref.IntRef()
        selectedIndex.element = 0
        builder.setTitle(strTitle)
        builder.setIcon(R.drawable.img_app_logo)
        builder.setSingleChoiceItems(strName,  0, DialogInterface.OnClickListener { _, which -> selectedIndex.element = which })
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // List positions 0..3 map to keys "STR_DOOR_BIND1".."STR_DOOR_BIND4".
                val iotID = bindHashMap.get("STR_DOOR_BIND"+(selectedIndex.element+1) )
                if (iotID == null || iotID.equals("")){
                    showToast(getString(R.string.wei_bangding_shebei))
                    return
                }
                else {
                    // The request is refused only when the device is found in the WiFi list and
                    // owned is not 1. A device missing from the list still goes through.
                    for (i in 0 until getWifiDeviceList().size) {
                        if (getWifiDeviceList()[i].iotId.equals(iotID)) {
                            if (getWifiDeviceList()[i].owned != 1){
                                showToast(getString(R.string.bushi_guanliyuan))
                                dialog!!.dismiss()
                                return
                            }
                        }
                    }
                }
                // The flag picks between share management and adding a share phone for the same
                // device.
                if (isShareManage){
                    ShareManage(iotID!!)
                }
                else {
                    editSharePhone(iotID!!)
                }

                dialog!!.dismiss()
            }
        })
        builder.create().show()
    }

    private fun removeLastDevice(strWillUnBindID:String,strDeviceName : String, strLocation:String) {
        val requestValue = java.util.HashMap<String, Any>()
        requestValue["iotId"] = strWillUnBindID
        val request = IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(requestValue)
                .build()
        val ioTCallback = object : IoTCallback {

            override fun onFailure(request: IoTRequest, e: Exception) {
                runOnUiThread {
                    showToast(getString(R.string.jiebang_shibai))
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                // The result is handled on the UI thread because it shows toasts and changes
                // views.
                runOnUiThread {
                    if (response.code == 200) {
                        DemoApplication.getInstance().setInitData()
                        // The success toast and view reset run 1500 ms after the response.
                        Handler().postDelayed({
                            showToast(getString(R.string.jiebang_chenggong))
                            // This literal must match exactly what the caller passes for an
                            // automatic unbind.
                            if (strLocation.equals("timtOut")){
                                showHintWindow("已与绑定设备超过2个月未通信，被系统自动解绑！", object : AreaAddWindowHint.PeriodListener {
                                    override fun refreshListener(value: String?) {

                                    }

                                    override fun cancelListener() {

                                    }
                                },true)
                            }
                            DemoApplication.getInstance().setInitData()
                            // tvDoor1 is the fallback, so any key other than BIND2..BIND4 resets
                            // door 1's label.
                            var tView:TextView = view1!!.findViewById(R.id.tvDoor1)
                            if (strDeviceName.equals("STR_DOOR_BIND2")){
                                tView  = view1!!.findViewById(R.id.tvDoor2)
                            }
                            else if (strDeviceName.equals("STR_DOOR_BIND3")){
                                tView  = view1!!.findViewById(R.id.tvDoor3)
                            }
                            else if (strDeviceName.equals("STR_DOOR_BIND4")){
                                tView  = view1!!.findViewById(R.id.tvDoor4)
                            }
                            tView.text = "绑定"
                            DemoApplication.getInstance().saveIsFreshList(true)
                        }, 1500)

                    } else {
                        showToast("解绑失败！")
                    }
                }

            }
        }
        IoTAPIClientFactory().getClient().send(request, ioTCallback)
    }

    private fun searchBLEDevice() {
        // Any running scan is stopped first so two scans never overlap on the same response
        // object.
        ClientManager.getClient().stopSearch()
        val mSearchRequest = SearchRequest.Builder()
                .searchBluetoothLeDevice(10000, 1)
                .build()
        ClientManager.getClient().search(mSearchRequest, mSearchResponse)
    }

    private fun showAccountError() {
        val areaAddWindowHint = AreaAddWindowHint(activityContext,R.style.ASlideDialog, getString(R.string.system_hint), object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(value: String?) {
                // The activity finishes whether logout succeeds or fails.
                LoginBusiness.logout(object : ILogoutCallback {
                    override fun onLogoutSuccess() {
                        finish()
                    }

                    override fun onLogoutFailed(i: Int, s: String) {
                        finish() }
                })
            }

            override fun cancelListener() {}
        }, getString(R.string.zhanghao_yichang),false)
        areaAddWindowHint.show()
    }

    private fun showEditCmdByTagName(strKey: String,strTitleName: String, textView: TextView) {
        var oldValue = textView.text.toString()
        // The view shows the value with a "0x" prefix, which is dropped here and added back before
        // display. The text must be at least two characters long.
        oldValue = oldValue.substring(2)
        val areaAddWindowDialog = EditCMDAreaWindowDialog(activityContext,R.style.Dialogstyle, strTitleName, object : EditCMDAreaWindowDialog.PeriodListener {
            override fun refreshListener(value: String?) {
                // An unchanged value skips both the save and the toast.
                if (oldValue.equals(value)){
                    return
                }
                val str1: String = "0x"+value
                DemoApplication.getInstance().saveStringValueBySharedPreferences(strKey, value)
                textView.text = str1
                showToast(getString(R.string.caozuo_chenggong))
            }

            override fun cancelListener() {
            }
        },oldValue)
        areaAddWindowDialog.show()
    }
    private fun showErrorDialog(strMessage:String) {
        runOnUiThread {
            showHintWindow(strMessage, object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(value: String?) {
                    finish()
                }

                override fun cancelListener() {}
            },true)
        }

    }


    //自动开关门定时器
    var timerAutoOpen : Timer = Timer()
    var iPeriod: Long = 0
    /**
     * Precondition: iPeriod must be above zero when isRun is true, because Timer.schedule rejects
     * a non-positive period.
     */
    private fun startAutoOpenByTime(isRun: Boolean){
        // A cancelled Timer cannot take new tasks, so a fresh Timer is created below whenever the
        // auto-send is restarted.
        timerAutoOpen.cancel()
        (findViewById(R.id.imgAutoOpen) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.img_check_false))
        (findViewById(R.id.rlAutoOpen) as RelativeLayout).tag = false
        if (isRun){
            (findViewById(R.id.rlAutoOpen) as RelativeLayout).tag = true
            (findViewById(R.id.imgAutoOpen) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.img_check_true))
            timerAutoOpen = Timer()
            var autoOpenTimeTask = object: TimerTask(){
                override fun run() {
                    Log.e("startAutoOpenByTime", "定时自动发送开关门指令！")
                    SendDataMethod("CMD_NAME_AUTO_OPEN",false,false)
                }
            }
            // A delay of 0 sends the first command at once. Later sends repeat every iPeriod ms on
            // the timer thread, not the UI thread.
            timerAutoOpen.schedule(autoOpenTimeTask,0,iPeriod)
        }
    }

    @RequiresApi(Build.VERSION_CODES.ECLAIR)
    private fun turnOnBluetooth(): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Returns false when the device has no Bluetooth adapter. True only means enabling has
        // started.
        return mBluetoothAdapter?.enable() ?: false

    }

    private fun updateDoorName() {
        val areaAddWindowDialog = EditDoorNameAreaWindowDialog(activityContext,R.style.Dialogstyle, getString(R.string.xiugai_mingcheng), object : EditDoorNameAreaWindowDialog.PeriodListener {
            override fun refreshListener(name1: String?,name2: String?,name3: String?,name4: String?) {
                // All four names are saved each time, even those the user left unchanged.
                DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_NAME1", name1)
                DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_NAME2", name2)
                DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_NAME3", name3)
                DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_NAME4", name4)
                var tView: TextView = view1.findViewById(R.id.tvDoor1)
                tView.text = name1
                tView = view1.findViewById(R.id.tvDoor2)
                tView.text = name2
                tView = view1.findViewById(R.id.tvDoor3)
                tView.text = name3
                tView = view1.findViewById(R.id.tvDoor4)
                tView.text = name4
                showToast(getString(R.string.caozuo_chenggong))
            }

            override fun cancelListener() {
            }
        })
        areaAddWindowDialog.setDefaultName(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1"),
                                            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2"),
                                            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3"),
                                            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4"))
        areaAddWindowDialog.show()
    }


    fun ChikcBlue() {
        //是否打开蓝牙
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled) {
                Log.e("MainBLEActivity", "ChikcBlue: 蓝牙已打开！")
                // With Bluetooth already on, this acts as a tap on door 1 to start the control
                // flow.
                view1!!.findViewById<TextView>(R.id.tvDoor1).performClick()

            } else {
                val blueWindowHint = BlueWindowHint(activityContext,R.style.dialog_style, getString(R.string.system_hint), object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                        // A false result from enable() is reported to the user.
                        if (!turnOnBluetooth()){
                            showToast(getString(R.string.lanya_shibai))
                        }
                    }

                    override fun cancelListener() {
                    }
                }, getString(R.string.dakai_lanya),true)
                blueWindowHint.show()
            }
        } else {
            showToast(getString(R.string.buzhichi_lanya))
        }

    }

    // Collects pending shares addressed to this user and asks for confirmation
    fun analysisData() {
        // The list is rebuilt on each call. A null cache or null data leaves it empty, and the
        // dialog is still called.
        sureShareList.clear()
        shareNoticeInfoCache?.data?.forEach {
            // Only entries with status -1 and isReceiver 1 are kept.
            if (it.status == -1 && it.isReceiver == 1) {
                sureShareList.add(it)
            }
        }
        SureShareDialog()
    }

    fun changeSelectNumber(strCtrNumber: String) {
        strNowCtrDoorNumber = strCtrNumber

        // All four doors are cleared before one is highlighted. An unknown key leaves none
        // selected, yet it is still stored as the current door.
        view1.findViewById<TextView>(R.id.tvDoor1).setBackgroundResource(R.drawable.select_door_bg_no)
        view1.findViewById<TextView>(R.id.tvDoor2).setBackgroundResource(R.drawable.select_door_bg_no)
        view1.findViewById<TextView>(R.id.tvDoor3).setBackgroundResource(R.drawable.select_door_bg_no)
        view1.findViewById<TextView>(R.id.tvDoor4).setBackgroundResource(R.drawable.select_door_bg_no)
        if (strCtrNumber.equals("STR_DOOR_BIND1")){
            view1.findViewById<TextView>(R.id.tvDoor1).setBackgroundResource(R.drawable.select_door_bg)
        }
        else if (strCtrNumber.equals("STR_DOOR_BIND2")){
            view1.findViewById<TextView>(R.id.tvDoor2).setBackgroundResource(R.drawable.select_door_bg)
        }
        else if (strCtrNumber.equals("STR_DOOR_BIND3")){
            view1.findViewById<TextView>(R.id.tvDoor3).setBackgroundResource(R.drawable.select_door_bg)
        }
        else if (strCtrNumber.equals("STR_DOOR_BIND4")){
            view1.findViewById<TextView>(R.id.tvDoor4).setBackgroundResource(R.drawable.select_door_bg)
        }
    }

    /**
     * The match ignores case and returns the first key found in HashMap order. It returns "" when
     * no door is bound to the ID.
     */
    public fun getBindDoorNumberByDeviceID(strDeviceID: String):String{

        bindHashMap.forEach { (key, value) ->
            if (value.equals(strDeviceID , true))
                return key
        }
        return ""
    }




}
