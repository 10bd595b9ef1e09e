/*
 * Lets the user pick one of four door positions and send stored command codes to the device bound
 * there, either over Bluetooth LE or through the IoT cloud API, depending on
 * DemoApplication.strNowCtrType ("BLE_CTR" or "WIFI_CTR"). Bindings live in shared preferences
 * under the keys STR_DOOR_BIND1 to STR_DOOR_BIND4, with bindHashMap as an in-memory mirror that
 * most methods read and write together. On the BLE path, selecting a door calls connectBLEDevice,
 * then getProFileInfo finds the characteristics and checkBleCtrPwd verifies the lock password
 * before binding is saved. Notify data is rebroadcast as BROADCAST_RESULT_DATA_BLE, which
 * broadcastReceiver uses to confirm the pending command in strNowSendData. On the cloud path,
 * listByAccount rebuilds the four positions from each device's nickname, and share and unbind
 * requests go through the same API client.
 */
package com.lanreFen

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.annotation.RequiresApi
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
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
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.inuker.bluetooth.library.utils.ByteUtils
import com.lanreFen.adapter.MyPagerAdapter
import com.lanreFen.dao.LocalHistoryInfoDao
import com.lanreFen.data.CtrHistoryInfo
import com.lanreFen.data.SendDataHelperDoor
import com.lanreFen.data.ShakeUtils
import com.lanreFen.data.ShareInfo
import com.lanreFen.data.ShareNoticeInfoCache
import com.lanreFen.myView.AreaAddWindowHint
import com.lanreFen.myView.CustomViewPager
import com.lanreFen.myView.EditAreaWindowDialog
import com.lanreFen.myView.EditBLEPwdWindowDialog
import com.lanreFen.myView.EditCMDAreaWindowDialog
import com.lanreFen.myView.EditDoorNameAreaWindowDialog
import com.lanreFen.myView.EditPhoneWindowDialog
import com.lanreFen.myView.EditPwdWindowDialog
import com.lanreFen.myView.ScanBLEWindowDialog
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * One activity holds all per-screen state: the selected position (strNowCtrDoorNumber), the BLE
 * target MAC (strNowBLEDeviceMAC), the binding maps and the pending command. It is also the
 * View.OnClickListener for the title bar and the four command buttons.
 */
class MainCtrActivity:BaseActivity() , View.OnClickListener {

    //主界面上的管理菜单 缓存
    var shareNoticeInfoCache: ShareNoticeInfoCache? = null

    //上次摇一摇的时间
    private var iLastShakeTime: Long = 0

    /**
     * Tells the shared mNotifyRsp.onResponse which subscription just finished. getProFileInfo sets
     * it to 1 before subscribing to the change-password characteristic, and checkBleCtrPwd sets it
     * to 16 before subscribing to the read characteristic. It goes back to 0 once binding
     * completes.
     */
    private var iNotification: Int = 0

    /**
     * Holds view1 then view2, so pager index 0 is the control page and index 1 is the settings
     * page. onPageSelected, onKeyDown and onClick all rely on that order.
     */
    private val pagerList = ArrayList<View>()

    var errorDialog: AlertDialog? = null

    companion object {
        /**
         * Assigned in onCreate, so it refers to the most recently created instance.
         */
        lateinit var mainCtrActivity: MainCtrActivity
        /**
         * Reading a lateinit property before assignment throws, so callers outside this class
         * should check isInit first.
         */
        fun getInstance(): MainCtrActivity {
            return mainCtrActivity
        }
        /**
         * Reports whether onCreate has run at least once, without touching the lateinit value.
         */
        fun isInit(): Boolean = ::mainCtrActivity.isInitialized

    }
    /**
     * Sets the length of the mHits tap buffer, which is the number of taps the hidden version-row
     * gesture needs.
     */
    private var COUNTS = 5 // 点击次数
    /**
     * Window in milliseconds for the hidden gesture. The oldest of the COUNTS taps must fall
     * within it.
     */
    private val DURATION: Long = (3 * 1000).toLong() // 规定有效时间

    //点绑定跳转到   pager1  或者pager0
    interface PageChange{
        fun change(i:Int)
    }
    interface CheckDoorByNumber{
        fun check(strNumber:String,iTypeInt:Int)
     }

        //蓝牙重连的条件 ，蓝牙连接 成功状态 监听
        private var blNowBLEConnectState: Boolean = false
        /**
         * Gates ReConnectRunable. It is cleared while a connect is under way and when the user
         * cancels the password prompt or deletes a device. It is set to true again when the
         * connect call returns, on either success or failure.
         */
        private var isAutoReConnect: Boolean = false
        /**
         * Taken from the "AutoConfig" intent extra in onCreate. It is consumed once, after the
         * first successful listByAccount, to open SmartLinkActivity and is then cleared.
         */
        private var isFirstAutoConfig: Boolean = false
        private var isShowDialog: Boolean = false

        //蓝牙扫描 dialog
        private lateinit var scanBLEWindowDialog: ScanBLEWindowDialog

        /**
         * The service and characteristic UUIDs stay null until getProFileInfo finds them in a
         * discovered profile. Code that uses them with !! (such as the notify success path)
         * assumes that step has finished.
         */
        private var mService: UUID? = null
        private var mCharacterRead: UUID? = null
        private var mCharacterWrite: UUID? = null
        private var mCharacterAutoPwd: UUID? = null
        private var mCharacterChangePwd: UUID? = null

    //当前的门锁控制窗口名称
    private var strNowCtrDoorNumber = "STR_DOOR_BIND1"

    //扫描BLE设备的时候，弹出的设备选择框
    val scanBLEDialogListener = object : ScanBLEWindowDialog.PeriodListener {
        override fun cancelListener() {
        }
        // Stops the running scan before connecting to the picked device so the two radio
        // operations do not overlap. strWillBindNumber has already been set by checkDoorByNumber,
        // so the later binding goes to that position.
        override fun refreshListener(number: Int, strItem: String) {
            ClientManager.getClient().stopSearch()
            // The loading dialog is shown because this is a user-started bind.
            connectBLEDevice(strItem,true)
        }
    }

    //门锁编号和其绑定的设备的对应关系，如果扫描到绑定过，将不再显示。绑定完成后会进行保存和更新
    var bindHashMap = HashMap<String,String>()
    //iot_id和MAC的对应关系
    var iotAndMacHashMap = HashMap<String,String>()
    //将要绑定的门锁编号
    var strWillBindNumber = ""
    //当前连接的蓝牙设备MAC
    var strNowBLEDeviceMAC = ""
    //控制密码
    private val strCtrPwd = "112233"                                                //蓝牙密码

    //蓝牙固件的服务和读写UUID。
    private val UUID_BY_SERVER_3432  = "0000fff0-0000-1000-8000-00805f9b34fb"
    /**
     * getProFileInfo compares these strings with discovered UUIDs ignoring case, so their letter
     * case does not matter.
     */
    private val UUID_BY_READ_3432    = "0000fff1-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_WRITE_3432   = "0000fff2-0000-1000-8000-00805f9b34fb"
    //该UUID专门为修改密码的特征
    private val UUID_BY_AUTH_PWD_CHECK = "0000fffA-0000-1000-8000-00805f9b34fb"
    /**
     * The password-change command is written to this characteristic, and the device's "OK" or "CMD
     * ERR" text reply arrives on it through notify.
     */
    private val UUID_BY_CHANGE_PWD = "0000fffB-0000-1000-8000-00805f9b34fb"

    //蓝牙的特征广播注册回调
    //BluetoothGattCharacteristic-->IN=特征变化后的上传，OUT=设置回调成功后广播信息
    private val mNotifyRsp = object : BleNotifyResponse {
        // The notify callback may arrive off the UI thread, so both branches hop to runOnUiThread
        // before touching views or broadcasting.
        override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
            if(service == mService && character == mCharacterRead)               //有数据发送回来，只取需要的
            {
                // The incoming string is broken into two-character pieces, and each piece is sent
                // as its own broadcast. Example: the string "a1b2c3" yields three broadcasts,
                // "a1", "b2" and "c3".
                runOnUiThread {
                    var str = ByteUtils.byteToString(value).toLowerCase()
                    Log.e("BlueDeviceListActivity","接收蓝牙数据:"+str+"，Length："+str.length)
                    // The loop needs at least two characters, so an odd final character is dropped
                    // without being broadcast.
                    while(str.length >= 2)
                    {
                        var strItem = str.substring(0,2)
                        // The application-wide broadcast is picked up by this activity's
                        // broadcastReceiver, in its BROADCAST_RESULT_DATA_BLE branch. The current
                        // MAC goes along as DEVICE_ID so the receiver can find the bound position.
                        var bindIntent = Intent("BROADCAST_RESULT_DATA_BLE")
                        bindIntent.putExtra("BROADCAST_RESULT_DATA",strItem)      //透传数据
                        bindIntent.putExtra("DEVICE_ID",strNowBLEDeviceMAC)       //设备ID
                        DemoApplication.getInstance().sendBroadcast(bindIntent)
                        str = str.substring(2)
                    }
                }
            }
            else if(service == mService && character == mCharacterChangePwd)    //修改密码的特征发送回来的信息。注意只有在设置了notify后才会发送过来。
            {
                // The reply is read as UTF-8 text, not hex, and only the substrings "OK" and "CMD
                // ERR" are acted on. Any other reply leaves the loading dialog open.
                runOnUiThread {
                    var str = value.toString(Charsets.UTF_8)
                    Log.e("BlueDeviceListActivity","接收修改密码的回复:"+str+"，Length："+str.length)
                    // On success the new password in strBLENewCtrPwd (set by the rlSet0 dialog) is
                    // shown on the settings page and stored.
                    if(str.indexOf("OK")>=0)
                    {
                        showToast(getString(R.string.caozuo_chenggong))
                        loadingDialog.dismissAndTime()
                        val tvValue0 = view2.findViewById<TextView>(R.id.tvValue0)
                        tvValue0.setText(strBLENewCtrPwd)
                        // The password key uses the last character of the position key. Example:
                        // "STR_DOOR_BIND3" gives "3", so the password is saved as "STR_DOOR_PWD3".
                        var strKeyNumber = strNowCtrDoorNumber.substring(strNowCtrDoorNumber.length - 1)
                        DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_PWD" + strKeyNumber, strBLENewCtrPwd)
                    }
                    else if(str.indexOf("CMD ERR")>=0)
                    {
                        showToast(getString(R.string.caozuo_shibai))
                        loadingDialog.dismissAndTime()
                    }
                }
            }
        }
        // Shared by both notify subscriptions. iNotification selects which stage of the connect
        // sequence continues, and any failure code disconnects.
        override fun onResponse(code: Int) {
            if(code == Code.REQUEST_SUCCESS)
            {
                // iNotification tells which notify registration this response belongs to. Value 1
                // moves on to the password check, and value 16 finishes binding.
                if(iNotification == 1)
                {
                    Log.e("BlueDeviceListActivity","修改密码的广播，注册成功！")
                    // Uses the position being bound, not the selected one, to find a remembered
                    // password. If none is stored, checkBleCtrPwd receives "" and prompts the
                    // user.
                    val strKeyNumber = strWillBindNumber.substring(strWillBindNumber.length-1)
                    checkBleCtrPwd(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_PWD" + strKeyNumber))
                }
                else if(iNotification == 16)
                {
                    Log.e("BlueDeviceListActivity","接收透传数据的广播，注册成功！")
                    // Binding is complete only at this point. The connected flag is set, the write
                    // channel is handed to SendDataHelperDoor, and the MAC is recorded for the
                    // position.
                    loadingDialog.dismiss()
                    blNowBLEConnectState = true
                    iNotification = 0
                    SendDataHelperDoor.sharedInstance(activityContext).initBLEServiceInfo(mService!!, mCharacterWrite!!,strNowBLEDeviceMAC)
                    // A MAC may be bound to only one position. If it already sat under another
                    // key, that key is emptied both in memory and in preferences before the new
                    // key is written.
                    val oldDoorNumber = getBindDoorNumberByDeviceID(strNowBLEDeviceMAC)           //找出原先是否绑定了该MAC
                    if(!oldDoorNumber.equals(""))
                    {
                        bindHashMap[oldDoorNumber] = ""
                        DemoApplication.getInstance().saveStringValueBySharedPreferences(oldDoorNumber, "")
                    }
                    // changeSelectNumber also copies strWillBindNumber into strNowCtrDoorNumber,
                    // so the next lines read the password of the position that was just bound.
                    bindHashMap[strWillBindNumber] = strNowBLEDeviceMAC
                    changeSelectNumber(strWillBindNumber)
                    DemoApplication.getInstance().saveStringValueBySharedPreferences(strWillBindNumber, strNowBLEDeviceMAC)
                    // Example: after binding "STR_DOOR_BIND2", the key becomes "STR_DOOR_PWD2",
                    // and its stored value, possibly empty, is shown in tvValue0.
                    val strKeyNumber = strNowCtrDoorNumber.substring(strNowCtrDoorNumber.length - 1)        //当前门锁的ID
                    val curPwd = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_PWD" + strKeyNumber)           //密码，可能未绑定过该门锁(设备+窗口)
                    val tvValue0 = view2.findViewById<TextView>(R.id.tvValue0)
                    tvValue0.setText(curPwd)
                    showToast(getString(R.string.lianjie_chenggong))

                }
            }
            else
            {
                // Either notify registration failing ends the attempt: the dialog is closed and
                // the current MAC is disconnected.
                Log.e("BlueDeviceListActivity","接收广播开启失败！code："+Code.toString(code))
                showToast(getString(R.string.guangbo_shibai)+",code："+Code.toString(code))
                loadingDialog.dismiss()
                ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            }

        }
    }
    //供连接WIFI设备
    private var strWifiBindMac = ""                     //WIFI设备中绑定的蓝牙mac地址
    /**
     * Filled by listByAccount with the account's devices that have a non-empty nickname.
     * Broadcasts update each device's status, and SendDataMethod and onSelectShareDevWIFI read
     * status and owned from it.
     */
    var wifiDeviceList = ArrayList<DeviceInfoBean>()

    //控制和设置页面切换时，更新标签的颜色
    private val pageChange =object : ViewPager.OnPageChangeListener {
        // Both tabs are first reset to the inactive colours, then only the tab for the selected
        // page (0 for control, any other for settings) is highlighted.
        override fun onPageSelected(position: Int) {
            findViewById<TextView>(R.id.tvControl).setTextColor(resources.getColor(R.color.color_hui_hei))
            findViewById<TextView>(R.id.tvControl).setBackgroundResource(R.color.color_hui)
            findViewById<TextView>(R.id.tvSet).setTextColor(resources.getColor(R.color.color_hui_hei))
            findViewById<TextView>(R.id.tvSet).setBackgroundResource(R.color.color_hui)
            if(position == 0) {
                findViewById<TextView>(R.id.tvControl).setTextColor(resources.getColor(R.color.color_white))
                findViewById<TextView>(R.id.tvControl).setBackgroundResource(R.color.color_wifi_orange)
            }else {
                findViewById<TextView>(R.id.tvSet).setTextColor(resources.getColor(R.color.color_white))
                findViewById<TextView>(R.id.tvSet).setBackgroundResource(R.color.color_wifi_orange)
            }
        }
        override fun onPageScrollStateChanged(state: Int) {
        }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
    }

    //选择对应的门号，进行控制,记录在strNowCtrDoorNumber中
    private val checkDoorByNumber = object : View.OnClickListener {
        // Records the tapped door as the selected position. In BLE mode it also switches the radio
        // link to the device bound there, or scans when nothing is bound.
        override fun onClick(v: View?) {
            view1.findViewById<TextView>(R.id.tvDoor1).setBackgroundResource(R.drawable.select_door_bg_no)
            view1.findViewById<TextView>(R.id.tvDoor2).setBackgroundResource(R.drawable.select_door_bg_no)
            view1.findViewById<TextView>(R.id.tvDoor3).setBackgroundResource(R.drawable.select_door_bg_no)
            view1.findViewById<TextView>(R.id.tvDoor4).setBackgroundResource(R.drawable.select_door_bg_no)

            // The cast holds because this listener is attached only to the four tvDoor TextViews
            // in initUI1.
            val view = (v)as TextView
            view.setBackgroundResource(R.drawable.select_door_bg)

            //切换门锁之后，首先进行重连
            when(view.id)
            {
                R.id.tvDoor1 ->strNowCtrDoorNumber = "STR_DOOR_BIND1"
                R.id.tvDoor2 ->strNowCtrDoorNumber = "STR_DOOR_BIND2"
                R.id.tvDoor3 ->strNowCtrDoorNumber = "STR_DOOR_BIND3"
                R.id.tvDoor4 ->strNowCtrDoorNumber = "STR_DOOR_BIND4"
            }

            // In WIFI mode only the selection changes, because cloud sends look up the device by
            // position at send time.
            if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))              //蓝牙控制的模式
            {
                val strWillDeviceBleMac =  DemoApplication.getInstance().getStringValueBySharedPreferences(strNowCtrDoorNumber)
                // strNowBLEDeviceMAC is set when a connect starts, so this skip also covers a
                // connect that is still in progress to the same MAC.
                if(strWillDeviceBleMac.equals(strNowBLEDeviceMAC) && !strWillDeviceBleMac.equals(""))
                    return
                //本次操作的基础蓝牙和之前的一样，确认连接的就是本次的设备
                //取消上次设备的自动重连，并进行断开
                handler.removeCallbacks(ReConnectRunable)             //取消延时，防止出现后续连接
                isAutoReConnect = false
                // The status listener is removed before disconnecting so the old device's
                // disconnect event does not schedule ReConnectRunable.
                if(!strNowBLEDeviceMAC.equals(""))
                {
                    ClientManager.getClient().unregisterConnectStatusListener(strNowBLEDeviceMAC, mConnectStatusListener)
                    ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
                    SendDataHelperDoor.sharedInstance(activityContext).strDeviceID = ""
                    strNowBLEDeviceMAC = ""
                }
                //对于本门锁，需要绑定/切换新的蓝牙
                strWillBindNumber = strNowCtrDoorNumber
                // An unbound position opens the scan dialog, and the device picked there is bound
                // to strWillBindNumber.
                if(strWillDeviceBleMac.equals(""))                                   //如果之前该门锁没有绑定任何设备，现在需要进行绑定
                {
                    scanBLEWindowDialog.show()
                    scanBLEWindowDialog.clearList()
                    searchBLEDevice()                                               //进行绑定确认
                }
                else
                {
                    connectBLEDevice(strWillDeviceBleMac,true)
                }
            }
        }
    }
    //蓝牙设备的搜索回调
    private val mSearchResponse = object : SearchResponse {
        override fun onSearchStarted() {
        }
        // Only devices whose name contains the literal "bdb_ble" are listed.
        override fun onDeviceFounded(device: SearchResult) {
            BluetoothLog.e("BLEDeviceListActivity.onDeviceFounded "+device.device.name+","+device.device.address)
            var name = device.name

            if(name.indexOf("bdb_ble") < 0)
            {
                return
            }
            //判断蓝牙MAC是否保存在本界面。保存则不进行显示
            for(iot in bindHashMap.keys)
            {
                // MACs are compared ignoring case, and a device already bound to any of the four
                // positions is left out of the list.
                if(bindHashMap[iot].equals(device.address,true))
                    return                   //MAC完全等同，则不存在
            }
            scanBLEWindowDialog.addSearchDev(device)
        }
        override fun onSearchCanceled() {
            loadingDialog.dismiss()
        }
        // Each finished scan is followed by another one 1000 ms later. The Timer thread posts the
        // restart to handler1 rather than calling searchBLEDevice itself.
        override fun onSearchStopped() {
            loadingDialog.dismiss()
            //延时一秒，再次进行查询
            Timer().schedule(object : TimerTask() {
                // A new Timer, and with it a new thread, is created for every restart.
                override fun run() {
                    handler1.post {
                        searchBLEDevice()
                    }
                }
            }, 1000)
        }
    }
    //长点击删除绑定
    val deleteBindListener = object : View.OnLongClickListener {
        // Maps the long-pressed door to its position key, reads the stored binding, and after
        // confirmation deletes it through the BLE path or the cloud path.
        override fun onLongClick(v: View?): Boolean {
            var key = ""
            when(v?.id)
            {
                R.id.tvDoor1 -> key = "STR_DOOR_BIND1"
                R.id.tvDoor2 -> key = "STR_DOOR_BIND2"
                R.id.tvDoor3 -> key = "STR_DOOR_BIND3"
                R.id.tvDoor4 -> key = "STR_DOOR_BIND4"
            }
            // If the view is not one of the four doors, key stays "" and the lookup uses that
            // empty key.
            val bindDeviceID = DemoApplication.getInstance().getStringValueBySharedPreferences(key)
            if(bindDeviceID.equals(""))
            {
                showToast(getString(R.string.wei_bangding_shebei))
            }
            else
                showHintWindow(getString(R.string.queding_shanchu),object : AreaAddWindowHint.PeriodListener{
                    override fun cancelListener() { }
                    override fun refreshListener(strItem: String?) {
                        if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))           //蓝牙控制的模式
                        {
                            onDeleteBLEDevice(key,bindDeviceID)
                        }
                        else                                                                      //WIFI控制的模式
                        {
                            onDeleteWIFIDevice(key,bindDeviceID)
                        }
                    }
                } ,false)

            // Returning true consumes the long press, so the ordinary click (a door switch) does
            // not also fire.
            return true
        }
    }
    //连击的次数、记录和时长
    private var mHits = LongArray(COUNTS)

    //修改蓝牙开锁的密码，写入特征的回调
    private val mWritePwdRsp = BleWriteResponse { code ->
        if (code == Code.REQUEST_SUCCESS) {
            // A successful write only logs. The loading dialog stays open until the device's "OK"
            // or "CMD ERR" reply arrives through onNotify.
            Log.e("MainCtrActivity","BLE,修改密码，发送成功！")
        }
        else
        {
            // A failed write closes the dialog here because no notify reply will follow.
            loadingDialog.dismiss()
            showToast("send error,code："+Code.toString(code))
            Log.e("MainCtrAcitivty","BLE,修改密码，发送失败！code："+Code.toString(code))
        }
    }

    //此时要发送的密码
    var strBLENewCtrPwd = ""

 /******************************************************************************
  ********************************通知广播的的方法********************************
  *******************************************************************************/
    //获取对应的门锁广播内容进行处理

    val broadcastReceiver = object : BroadcastReceiver()
    {
        // Registered in bindReceiver. It dispatches on the action string, and each branch reads
        // the extras that its sender puts in.
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action throws here, so every sender must set an action.
            val action = intent!!.action!!
            // Updates the cached online status (1 means online in SendDataMethod) of the matching
            // cloud device. An unknown DEVICE_ID changes nothing.
            if(action.equals("BROADCAST_DEVICE_STATUS"))
            {
                val mDeviceID = intent.getStringExtra("DEVICE_ID")
                val deviceStatus = intent.getIntExtra("BROADCAST_DEVICE_STATUS",0)
                //更新数组里的设备情况
                for(item in wifiDeviceList)
                {
                    // Only the first device with a matching iotId is updated.
                    if(item.getIotId().equals(mDeviceID))
                    {
                        item.setStatus(deviceStatus)
                        break
                    }
                }
            }
            else if(action.equals("BROADCAST_DEVICE_STATUS_UNBIND"))    //指定设备被解绑
            {
                // Drops an unbound cloud device from the list, clears its per-device preference,
                // and empties every position that pointed at it.
                val mDeviceID = intent.getStringExtra("DEVICE_ID")
                //在通知列表中调用一次清除方法
                for(item in wifiDeviceList)
                {
                    if(item.getIotId().equals(mDeviceID))
                    {
                        // Removing inside a for loop is only allowed because the break below ends
                        // the iteration right away. Continuing would throw
                        // ConcurrentModificationException.
                        wifiDeviceList.remove(item)

                        //在界面中调用一次解绑
                        DemoApplication.getInstance().saveStringValueBySharedPreferences(mDeviceID,"")
                        //在本界面调用一次解绑，需要更新外部2个列表和本地本次缓存
                        iotAndMacHashMap[mDeviceID] = ""
                        //迭代来删除。获取对应的门锁名称后进行删除
                        for(deviceID in bindHashMap.keys)
                        {
                            // Writing a value for a key that already exists does not change the
                            // map's structure, so updating bindHashMap while looping over its keys
                            // does not throw.
                            if(bindHashMap[deviceID].equals(mDeviceID))
                            {
                                bindHashMap[deviceID] = ""
                                DemoApplication.getInstance().saveStringValueBySharedPreferences(deviceID,"")
                            }
                        }
                        break
                    }
                }
            }
            else if(action.equals("BROADCAST_RESULT_DATA_WIFI"))
            {
                // A reply counts as confirmation only in WIFI mode, only for a device bound to a
                // position, and only while a send is pending with its loading dialog visible. The
                // reply content is not checked.
                val strDevice = intent.getStringExtra("DEVICE_ID")
                val strData = intent.getStringExtra("BROADCAST_RESULT_DATA")
                if(DemoApplication.getInstance().strNowCtrType.equals("WIFI_CTR"))
                {
                    val doorName = getBindDoorNumberByDeviceID(strDevice)
                    if (doorName.equals(""))
                        return
                    // strNowSendData doubles as the pending flag. It is cleared here, so a second
                    // reply for the same command is ignored.
                    if(loadingDialog.isShowing && !strNowSendData.equals(""))   //如果当前发送数据通道不为空则进行确认
                    {
                        // The history entry stores the command in upper case under the position
                        // key and the "WIFI" type.
                        strNowSendData = strNowSendData.toUpperCase()
                        insertCmdHistory(doorName,strNowSendData,"WIFI")
                        showToast(getString(R.string.fasong_chenggong))
                        strNowSendData = ""
                        SendDataHelperDoor.sharedInstance(activityContext).StopSend()
                    }
                }
            }
            else if(action.equals("BROADCAST_RESULT_DATA_BLE"))
            {
                // Mirrors the WIFI branch for BLE replies. Each two-character piece broadcast from
                // onNotify can confirm at most one pending command.
                val strDevice = intent.getStringExtra("DEVICE_ID")
                val strData = intent.getStringExtra("BROADCAST_RESULT_DATA")
                if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))
                {
                    val doorName = getBindDoorNumberByDeviceID(strDevice)
                    if (doorName.equals(""))
                        return
                    if(loadingDialog.isShowing && !strNowSendData.equals(""))
                    {
                        // The "17" command sent from the rlYaoKongDuiMa row is confirmed but not
                        // written to history.
                        if(!strNowSendData.equals("17"))
                        {
                            strNowSendData = strNowSendData.toUpperCase()
                            insertCmdHistory(doorName,strNowSendData,"BLE")
                        }
                        showToast(getString(R.string.fasong_chenggong))
                        strNowSendData = ""
                        SendDataHelperDoor.sharedInstance(activityContext).StopSend()
                    }
                }
            }
            else if(action.equals("BROADCAST_DEVICE_UPDATE_LIST"))
            {
                // Returns to the control page and reloads the cloud device list, which also
                // rebuilds all four bindings.
                findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                listByAccount()
            }
            else if(action.equals("SCAN")){
                // Handles scanned QR text. In BLE mode the text must split on "&" into exactly
                // three parts starting with "BLE", matching the "BLE&<mac>&<pwd>" text built in
                // dialogChoice.
                val strContent = intent.getStringExtra("SCAN")
                if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))
                {
                    strShareBleCtrPwd = ""
                    // A password that itself contains "&" gives more than three parts and is
                    // rejected as invalid.
                    val sp = strContent.split("&")
                    // Example: "BLE&AA:BB:CC:DD:EE:FF&123456" stores "123456" as strShareBleCtrPwd
                    // and opens the position picker for that MAC.
                    if(sp.size == 3 && sp[0] .equals("BLE"))
                    {
                        strShareBleCtrPwd = sp[2]
                        dialogChoice(false,sp[1])
                    }
                    else
                    {
                        showToast(getString(R.string.saomiao_youxiao))
                    }
                }
                else
                {
                    // WIFI text must contain "WIFI" and have at least four parts, as built in
                    // onShareQRDevice: "WIFI&qrKey&iotId&deviceKey". Parts 1 to 3 are passed on,
                    // and part 0 is not checked further.
                    if(strContent.contains("WIFI") && strContent.split("&").size >= 4) {
                        val sp = strContent.split("&")
                        discernQRCode(sp[1], sp[2], sp[3])
                    }
                    else {
                        showToast(getString(R.string.saomiao_youxiao))
                    }
                }
            }
        }
    }

    /**
     * Holds the command code being sent. A non-empty value means a reply is awaited, and the
     * broadcastReceiver uses it to confirm and log the command.
     */
    private var strNowSendData = ""                             //非空字符串是指条当前有数据要发

    //wifi界面的分享列表
    var sureShareList = ArrayList<ShareNoticeInfoCache.DataBean>()

    /**
     * Created from R.raw.shake in onCreate and played on each accepted shake.
     */
    lateinit var mediaPlayer : MediaPlayer

    /**
     * Both pages are inflated in initUI, and any access before that throws because the properties
     * are lateinit.
     */
    lateinit var view1: View
    lateinit var view2: View

    /**
     * Serves both as the minimum gap between accepted shakes and as the repeat interval of the
     * auto-open timer.
     */
    private var iPeriod: Long = 5000

    private fun SendDataMethod(strKey: String, isShowDialog: Boolean , isTimtOut: Boolean)
    {
        // Reads the device bound to the selected position and the command code stored under
        // strKey. Example: "CMD_NAME_UP" gives the code that initData2 shows in tvValue1 after
        // "0x".
        val strDeviceIotId = DemoApplication.getInstance().getStringValueBySharedPreferences(strNowCtrDoorNumber)
        val strData = DemoApplication.getInstance().getStringValueBySharedPreferences(strKey)
        // An unbound position stops here in both modes.
        if(strDeviceIotId.equals("") )
        {
            showToast(getString(R.string.wei_bangding_shebei))
            return
        }

        // BLE 控制
        if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))
        {
            // In BLE mode the send goes to strNowBLEDeviceMAC, the active link, not to the stored
            // value read above, and only once the connect sequence has set the connected flag.
            if(blNowBLEConnectState)
            {
                strNowSendData = strData

                // isShowDialog and isTimtOut are passed through unchanged. Button presses send
                // true/true, while the shake and timer paths send false/false.
                SendDataHelperDoor.sharedInstance(mContext).StartSendData(strNowBLEDeviceMAC, strData, isShowDialog, isTimtOut)
            }
            else
            {
                showToast(getString(R.string.shebei_lixian))
            }

        }
        else  // wifi控制
        {
            // The bound iotId is matched, ignoring case, against the device list. A device missing
            // from the list sends nothing and shows no message.
            for(i in 0 until wifiDeviceList.size)
            {
                if(wifiDeviceList[i].iotId.equals(strDeviceIotId, true) )
                {
                    // Any status other than 1 counts as offline and blocks the send.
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

    private fun ShareManage(iotId: String)
    {
        // Fetches every account bound to one cloud device. More than one binding opens
        // ShareManagerInfoActivity; otherwise a toast says there are no other bindings.
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))

        // The request carries only the iotId.
        var listByDevHashMap: HashMap<String, Any> = HashMap()
        listByDevHashMap.put("iotId", iotId)
        var request: IoTRequest = IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(listByDevHashMap).build()
        var client = IoTAPIClientFactory().getClient()
        client.send(request, object :IoTCallback {
            // The callback may run off the UI thread, so the dialog is closed through
            // runOnUiThread.
            override fun onFailure(request: IoTRequest, e: java.lang.Exception) {
                showToast(e.message.toString())
                runOnUiThread(){
                    loadingDialog.dismissAndTime()
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                runOnUiThread(){
                    loadingDialog.dismissAndTime()
                }
                var msg: String = response.localizedMsg
                var code: Int = response.code
                // Only code 200 is treated as success, and the server's localized message is shown
                // for anything else.
                if (code != 200) {
                    showToast(msg)
                } else {
                    var dataJson = response.data as JSONObject
                    var shareList: List<ShareInfo>
                    try {
                        shareList = JSON.parseArray(dataJson.getJSONArray("data").toString(),ShareInfo::class.java)
                        // A list of one or zero entries shows the R.string.meiyou_qitabangding
                        // toast.
                        if(shareList.size > 1)
                        {
                            // The list is copied into an ArrayList because putExtra does not
                            // accept the List type, and the ArrayList goes through the
                            // Serializable overload.
                            var shareListRun: ArrayList<ShareInfo>  = ArrayList()

                            shareListRun.addAll(shareList)

                            val intent = Intent(mContext, ShareManagerInfoActivity::class.java)
                            intent.putExtra("shareList", shareListRun)
                            intent.putExtra("iotID", iotId)

                            // Starting the activity is posted to handler rather than done on the
                            // callback's thread.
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
        // Only the first pending share is shown. Accepting or refusing is passed to
        // receiveOrRefuse, and an empty list goes straight to listByAccount.
        if(sureShareList.size > 0)
        {
            // The recordId identifies the share for confirmShare, and targetId is the shared
            // device's iotId, which the callback receives.
            var shareNotice :ShareNoticeInfoCache.DataBean = sureShareList[0]
            var recordId = shareNotice.recordId
            var targetIotId = shareNotice.targetId

            var timeDetail: String = ""
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            // gmtCreate is used as epoch milliseconds and formatted on a 24-hour clock, followed
            // by the sharer's alias.
            timeDetail += format.format(Date(shareNotice.gmtCreate)) + "\n" + getString(R.string.lai_zi) + shareNotice.initiatorAlias + getString(R.string.fenxiagn_de_shebei)

            val builder = AlertDialog.Builder(this, 0)
            builder.setTitle(getString(R.string.fenxiang_xiaoxi))
            builder.setMessage(timeDetail)
            builder.setIcon(R.drawable.img_app_logo)

            builder.setCancelable(false)  // 对话框以外的区域是否可以取消
            // Both buttons send the same recordId. Only the accept flag differs, giving agree 1 or
            // 0.
            builder.setPositiveButton(getString(R.string.jie_shou)) { dialog, which ->
                receiveOrRefuse(recordId, true, targetIotId)
                dialog.dismiss()
            }
            builder.setNegativeButton(getString(R.string.ju_jue)){dialog, which ->
                receiveOrRefuse(recordId, false, targetIotId)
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
        // Sets the cloud nickname of a device to a position key. listByAccount later reads that
        // nickname back as the key under which the device is bound.
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))  //表示该函数是一个耗时函数 ，请设置菊花
        // The counter is decremented before the request is sent, whatever its result. The outcome
        // is handled in BindLocationByNickNameCallback.
        iSetNickCount --

        val payloadObj = HashMap<String, Any?>()
        // The groupId value is sent explicitly as null.
        payloadObj.put("groupId", null)
        payloadObj.put("iotId", strIotID)   //设备id
        // Example: strLocation "STR_DOOR_BIND2" becomes the nickname, so after a reload
        // bindHashMap["STR_DOOR_BIND2"] holds this iotId.
        payloadObj.put("nickName", strLocation) // 设备别名

        var request = IoTRequestBuilder()
                .setPath("/uc/setDeviceNickName") //设置设备别名接口
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")  //设置Api版本
                .setAuthType("iotAuth")
                .setParams(payloadObj).build()  //拼装请求参数

        var client = IoTAPIClientFactory().getClient()

        // The result goes to BindLocationByNickNameCallback with the same iotId and location, so
        // that callback can act on the outcome.
        client.send(request, BindLocationByNickNameCallback(this, strIotID, strLocation))

    }

    private fun bindReceiver() {
        // These six actions cover every branch in broadcastReceiver. An action missing here never
        // reaches the receiver.
        val intentFilter = IntentFilter()
        intentFilter.addAction("BROADCAST_DEVICE_STATUS")
        intentFilter.addAction("BROADCAST_DEVICE_STATUS_UNBIND")
        intentFilter.addAction("BROADCAST_RESULT_DATA_WIFI")
        intentFilter.addAction("BROADCAST_RESULT_DATA_BLE")
        intentFilter.addAction("BROADCAST_DEVICE_UPDATE_LIST")
        intentFilter.addAction("SCAN")
        // Registration is on mContext, and onDestroy unregisters the same receiver object.
        mContext.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun changeAutoDoor(iRLID: Int)
    {
        // Both automatic modes are BLE-only, and in WIFI mode only a toast is shown.
        if(DemoApplication.getInstance().strNowCtrType != "BLE_CTR")
        {
            showToast(getString(R.string.jin_zhichi_lanya))
        }
        else
        {
            when(iRLID)
            {
                // Automatic opening and shake opening exclude each other. Turning auto-open on
                // also clears the shake tag and its checkbox image.
                com.smart.liangdoor.R.id.rlAutoOpen -> {
                    // The view tag holds the on/off state; initUI2 starts both tags at false.
                    if(findViewById<RelativeLayout>(R.id.rlAutoOpen).tag.toString().toBoolean())
                    {
                        startAutoOpenByTime(false)
                    }
                    else
                    {
                        // startAutoOpenByTime(true) sets the auto-open tag and image itself and
                        // starts the periodic timer.
                        startAutoOpenByTime(true)
                        findViewById<RelativeLayout>(R.id.rlAutoShake).tag = false
                        findViewById<ImageView>(R.id.imgAutoShake).setImageDrawable(resources.getDrawable(R.drawable.img_check_false))
                    }
                }

                // Toggles the shake setting stored in the rlAutoShake tag. The onShake listener
                // reads that tag to decide whether to send.
                com.smart.liangdoor.R.id.rlAutoShake -> {
                    // toBoolean is true only for "true" (any case), so a tag of false or any other
                    // value counts as off.
                    if(findViewById<RelativeLayout>(R.id.rlAutoShake).tag.toString().toBoolean())
                    {
                        findViewById<RelativeLayout>(R.id.rlAutoShake).tag = false
                        findViewById<ImageView>(R.id.imgAutoShake).setImageDrawable(resources.getDrawable(R.drawable.img_check_false))
                    }
                    else
                    {
                        findViewById<RelativeLayout>(R.id.rlAutoShake).tag = true
                        findViewById<ImageView>(R.id.imgAutoShake).setImageDrawable(resources.getDrawable(R.drawable.img_check_true))
                        // Turning shake on stops auto-open and resets its tag and image.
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
        // An empty password means none is known, so a dialog asks for one. Entering a value calls
        // this method again with it, and cancelling stops reconnects and disconnects.
        if(strPwd == "")
        {
            // The dialog's last argument is an empty default value.
            val pwdDialog = EditBLEPwdWindowDialog(mContext, R.style.Dialogstyle, getString(R.string.mima_jiaoyan), object : EditBLEPwdWindowDialog.PeriodListener {
                override fun refreshListener(strInputPwd: String) {
                    checkBleCtrPwd(strInputPwd)
                }
                override fun cancelListener() {
                    loadingDialog.dismiss()
                    // isAutoReConnect is cleared before the disconnect so ReConnectRunable does
                    // not immediately reconnect to a device whose password was refused.
                    isAutoReConnect = false
                    showToast(getString(R.string.lianjie_duankai))
                    ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
                }
            }, "")

            pwdDialog.show()
        }
        else
        {
            // Both the write and the read below need a live link, so with none the user only gets
            // the offline toast.
            if(blNowBLEConnectState)
            {
                loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                // The password text is written as raw bytes to the auth characteristic, and the
                // verdict is then read back from the same characteristic.
                ClientManager.getClient().write(strNowBLEDeviceMAC, mService, mCharacterAutoPwd, strPwd.toByteArray(),object : BleWriteResponse
                {
                    override fun onResponse(code: Int)
                    {
                        if (code == Code.REQUEST_SUCCESS)
                        {
                            Log.e("MainCtrActivity", "BLE,密码校验，发送成功！")
                            // The read starts only after the write succeeds, so the verdict
                            // matches this password.
                            ClientManager.getClient().read(strNowBLEDeviceMAC, mService, mCharacterAutoPwd,
                                    object : BleReadResponse {
                                        override fun onResponse(code: Int, data: ByteArray?) {
                                            if(code == Code.REQUEST_SUCCESS)
                                            {
                                                // The reply bytes are turned into a hex string for
                                                // comparison.
                                                var strRead = NetworkUtils.bytesToHexString(data)

                                                Log.e("MainCtrAcitivty", "BLE,密码校验结果: " + strRead)
                                                // Only the exact string "0100" counts as accepted.
                                                // Any other value shows a wrong-password toast and
                                                // reopens the prompt.
                                                if(strRead == "0100")
                                                {
                                                    // An accepted password is saved for the position
                                                    // being bound. Example: "STR_DOOR_BIND4" gives the
                                                    // key "STR_DOOR_PWD4".
                                                    var strDoorId = strWillBindNumber.substring(strWillBindNumber.length - 1)
                                                    DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_PWD" + strDoorId, strPwd)
                                                    // 更新密码
                                                    val tvPwd = view2.findViewById<TextView>(R.id.tvValue0)
                                                    tvPwd.text = strPwd
                                                    // iNotification is set before the notify call so
                                                    // that onResponse follows the 16 branch and
                                                    // completes the binding.
                                                    iNotification = 16
                                                    // Subscribing to the read characteristic is the last
                                                    // step, and its success in mNotifyRsp.onResponse
                                                    // saves the binding.
                                                    ClientManager.getClient().notify(strNowBLEDeviceMAC, mService, mCharacterRead, mNotifyRsp)
                                                }
                                                else
                                                {
                                                    showToast(getString(R.string.mima_cuowu))
                                                    // Both a rejected password and a failed read loop
                                                    // back to the empty-password prompt, which repeats
                                                    // until the user enters a password the device
                                                    // accepts or cancels.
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

    private fun checkCtrPwd() {
        // Passes the fixed strCtrPwd to the dialog as its value. The dialog's refresh callback
        // reveals the hidden llKeyList command rows.
        val editPwdWindow = EditPwdWindowDialog(activityContext,
            R.style.Dialogstyle, getString(R.string.mima_jiaoyan)
            , object : EditPwdWindowDialog.PeriodListener {
                override fun refreshListener(string: String?) {
                    // Hidden again by tvHide or on the next initUI2.
                    val llKeyList = view2.findViewById<LinearLayout>(R.id.llKeyList)
                    llKeyList.visibility = View.VISIBLE
                }

                override fun cancelListener() {}

            }, strCtrPwd)
        editPwdWindow.show()
    }

    //连接蓝牙设备
    private fun connectBLEDevice(strNewDeviceMac: String, showLoading: Boolean) {
        // Any pending reconnect is cancelled and the flag is cleared, so a running connect is
        // never followed by a second one. The connect callback sets the flag again.
        handler.removeCallbacks(ReConnectRunable)
        isAutoReConnect = false  //临时取消自动连接
        // Any previous device is let go first, so at most one MAC is ever registered with the
        // status listener.
        if (!strNowBLEDeviceMAC.equals("")) {
            val strLastMac = strNowBLEDeviceMAC //断开之前的Mac
            // The current MAC is cleared before the disconnect so that mConnectStatusListener,
            // which ignores other MACs, does not react to the old device.
            strNowBLEDeviceMAC = ""
            ClientManager.getClient().unregisterConnectStatusListener(
                strLastMac,
                mConnectStatusListener
            )
            ClientManager.getClient().disconnect(strLastMac)
            // Clears the send target so commands cannot go to the old device.
            SendDataHelperDoor.sharedInstance(activityContext).strDeviceID = ""  //清空之前的deviceID
        }
        Log.e("BlueDeviceListActivity", "开始连接..." + strNewDeviceMac)
        strNowBLEDeviceMAC = strNewDeviceMac
        // The connected flag stays false until the status listener reports a connection. Commands
        // and the password check depend on it.
        blNowBLEConnectState = false //重启未连接状态
        // Records whether this attempt showed the loading dialog.
        isShowDialog = showLoading
        if (showLoading) loadingDialog.showAndMsg(getString(R.string.connecting))
        // The previous service and characteristic info is dropped from SendDataHelperDoor until
        // the notify success path sets it again.
        SendDataHelperDoor.sharedInstance(activityContext).unInitBLEServiceInfo()
        // The listener has to be registered before connect so the connection change for this MAC
        // is seen.
        ClientManager.getClient()
            .registerConnectStatusListener(strNowBLEDeviceMAC, mConnectStatusListener)
        // A single connect try with a 5 s timeout, followed by up to two retries of service
        // discovery with 5 s each.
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
                        // Auto-reconnect is turned back on, so a later drop of this link is
                        // retried by ReConnectRunable.
                        isAutoReConnect = true
                        Log.e("BlueDeviceListActivity", "连接成功，获取并绑定通道！")
                        if (showLoading)
                            loadingDialog.showAndMsg(getString(R.string.huoqu_tongdao))
                        // Asks for a 512-byte MTU. The result is only logged and does not block
                        // the steps that follow.
                        ClientManager.getClient()
                            .requestMtu(strNowBLEDeviceMAC, 512, mMtuResponse)
                        // Goes on to find the required service and characteristics, then starts
                        // the notify and password sequence.
                        getProFileInfo(profile!!)
                    } else {
                        Log.e("BlueDeviceListActivity", "连接失败，code：" + Code.toString(code))
                        loadingDialog.dismiss()
                        // A failed connect also turns auto-reconnect back on and shows the failure
                        // code.
                        isAutoReConnect = true
                        showToast(getString(R.string.lianjie_shibai) + "，code：" + Code.toString(code))
                    }
                }
            })

    }

    //蓝牙连接状态监听
    private val mConnectStatusListener: BleConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            // Events for any MAC other than the current target are ignored. This includes late
            // events from a device that was just dropped.
            if (mac != strNowBLEDeviceMAC) return  //只处理当前连接的设备
            // Any status other than STATUS_CONNECTED counts as disconnected.
            blNowBLEConnectState = status == Constants.STATUS_CONNECTED
            // Each disconnect queues one reconnect attempt 3000 ms later. ReConnectRunable then
            // decides whether to connect, wait or stop.
            if (!blNowBLEConnectState) handler.postDelayed(ReConnectRunable, 3000)  //断开后尝试重连
        }
    }

    /**
     * @param strCode  扫描到的二维码分享信息
     * @param strIotID 设备的iotId
     * @param strBindMac WIFI控制要跟随绑定的蓝牙MAC
     */

    private fun discernQRCode(strCode: String, strIotID: String, strBindMac: String) {
        // The BLE MAC that came with the QR text is kept here. dialogChoice later saves it under
        // the new device's iotId, and onShareQRDevice reads it back as the device key.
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
        // DiscernQrCodeCallback receives the iotId from the QR text, so it knows which device the
        // shared key binds.
        ioTAPIClient.send(request, DiscernQrCodeCallback(this, strIotID))
    }

    /**
     * 编辑分享联系方式
     */
    private fun editSharePhone(strIotID: String) {
        EditPhoneWindowDialog(activityContext, R.style.ASlideDialog, getString(R.string.shuru_fenxiang)
            , object : EditPhoneWindowDialog.PeriodListener {
                override fun refreshListener(strPhone: String) {
                    // Shares one device with a phone-number account. The request lists the single
                    // iotId and sets the account attribute type to "MOBILE".
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                    val queryParam = HashMap<String, Any>()
                    val strIotList = ArrayList<Any>()
                    val strGrantList = ArrayList<Any>()
                    strIotList.add(strIotID)
                    // The target device goes as a one-element list under iotIdList.
                    queryParam["iotIdList"] = strIotList
                    queryParam["accountAttr"] = strPhone
                    // strPhone is sent as entered in the dialog.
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
                                // On success the user is offered an app restart through
                                // MyUtils.rebootApp.
                                runOnUiThread(Runnable {
                                    //重启APP监听
                                    showHintWindow(getString(R.string.chongqi_app)
                                        , object : AreaAddWindowHint.PeriodListener {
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
    fun dialogChoiceShare(strIotID: String) {
        // The four position labels combine the saved door names with the binding text from
        // getBindStateByDoor(false).
        val item1Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val item2Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val item3Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val item4Name = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")
        // Example label: name "Gate" with binding "A1" shows as "Gate(A1)", and an empty binding
        // shows the R.string.wei_bangding text in parentheses.
        val arrState = getBindStateByDoor(false)
        val items = arrayOf<String>("$item1Name${arrState[0]}", "$item2Name${arrState[1]}"
            , "$item3Name${arrState[2]}", "$item4Name${arrState[3]}")
        // Starts at 0 to match the item checked by default, so confirming without touching the
        // list picks position 1.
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
                // A position held by a different device (iotId compared ignoring case) has that
                // device unbound first. RemoveLastDeviceCallback receives the new iotId and
                // location.
                if (bindHashMap[strNowNumber] != null && !bindHashMap[strNowNumber].equals("")
                    && !bindHashMap[strNowNumber].equals(strIotID, true)
                ) { //不为空 且不为需要绑定的deviceID
                    // The !! holds because the condition above already checked that the value is
                    // not null.
                    removeLastDevice(bindHashMap[strNowNumber]!!, strIotID, strNowNumber)
                } else {
                    // Resets the counter that bindLocationByNickName decrements on each attempt,
                    // and the nickname request stores the position key.
                    iSetNickCount = 3
                    bindLocationByNickName(strIotID, strNowNumber)
                }
            }

        })
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 弹窗选择需要绑定的位置
     * */
    fun dialogChoice(isShare: Boolean, deviceId: String) {
        // One dialog serves two uses. With isShare true it picks a bound position to share; with
        // isShare false it picks where to bind deviceId.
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
        // Only the share variant has a cancel button and can be dismissed. The bind variant forces
        // a choice.
        if (isShare) {
            builder.setTitle(getString(R.string.xuanze_fenxiang))
            builder.setNegativeButton(getString(R.string.cancel), null)
        } else
            builder.setTitle(getString(R.string.xuanze_weizhi))
        builder.setIcon(R.drawable.img_app_logo)
        // With isShare false, back or an outside tap cannot dismiss the dialog.
        builder.setCancelable(isShare)  //如果是分享那么可以取消
        builder.setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { _, which -> choiceItem = which })
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (isShare) {  //分享
                    //判断是否绑定该位置的设备
                    val strDeviceIden =
                        bindHashMap["STR_DOOR_BIND${choiceItem + 1}"] //获取该位置绑定设备的IDentity
                    // An empty position has nothing to share. Returning here leaves the dialog
                    // open, while the success path below dismisses it.
                    if (strDeviceIden == null || strDeviceIden.equals("")) {
                        showToast(getString(R.string.wei_bangding_shebei))
                        return
                    }
                    // Cloud devices get a server-made share code. BLE devices get local QR text
                    // "BLE&<mac>&<pwd>", using the password stored for that position, which the
                    // SCAN branch of broadcastReceiver parses.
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
                        // The chosen position becomes the bind target that checkBleCtrPwd and the
                        // notify success path will use.
                        strWillBindNumber = "STR_DOOR_BIND${choiceItem + 1}"  //保存要绑定的位置
                        //查询该mac地址是否之前绑定过位置
                        val strOldNumber = getBindDoorNumberByDeviceID(deviceId)
                        // If the MAC already sits at another position, that position is emptied
                        // first, keeping each MAC at one position.
                        if (!strOldNumber.equals("")) {  //先取消该设备的绑定
                            bindHashMap.put(strOldNumber, "")
                            DemoApplication.getInstance()
                                .saveStringValueBySharedPreferences(strOldNumber, "")
                        }
                        // The map is updated before connecting, so the scan filter and later
                        // lookups already see the new binding.
                        bindHashMap.put(strWillBindNumber, deviceId)
                        changeSelectNumber(strWillBindNumber)  //展示当前的位置
                        // A password that came from a scanned share is saved for the target
                        // position and then cleared. checkBleCtrPwd will find it and skip the
                        // prompt.
                        if (!strShareBleCtrPwd.equals("")) { //如果密码不为空  那么保存该密码
                            DemoApplication.getInstance().saveStringValueBySharedPreferences(
                                "STR_DOOR_PWD${choiceItem + 1}",
                                strShareBleCtrPwd
                            )
                            strShareBleCtrPwd = ""
                        }
                        // The binding is also saved here, before the connect. The notify success
                        // path saves it again once the connection is confirmed.
                        DemoApplication.getInstance()
                            .saveStringValueBySharedPreferences(strWillBindNumber, deviceId)  //保存蓝牙绑定的位置
                        // Starts the BLE connect sequence for the scanned MAC with the loading
                        // dialog shown.
                        connectBLEDevice(deviceId, true)
                    } else {
                        // For cloud devices the position is written locally right away.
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
                        // The BLE MAC from the scanned QR text is stored under the device's iotId.
                        // onShareQRDevice later reads it back as the device key.
                        DemoApplication.getInstance()
                            .saveStringValueBySharedPreferences(deviceId, strWifiBindMac)
                        showToast(getString(R.string.tianjia_chenggong))
                        // listByAccount resets all four positions and rebuilds them from cloud
                        // nicknames, so the local position written above is replaced by whatever
                        // the device's nickname says.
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
        // Lists the four positions, and confirming opens a second confirmation before the device
        // is deleted through the BLE path or the cloud path.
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
        // The selection index maps to the position key by adding 1. Example: index 3 gives
        // "STR_DOOR_BIND4".
        builder.setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { _, which -> choiceItem = which })
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The key and the device id are captured now, so the later confirmation acts on
                // this choice even if the map changes in between.
                val strNumber = "STR_DOOR_BIND${choiceItem + 1}"
                val strDeviceID = bindHashMap["STR_DOOR_BIND${choiceItem + 1}"]
                if (strDeviceID == null || strDeviceID.equals("")) {//该位置没有设备
                    showToast(getString(R.string.wei_bangding_shebei))
                    return
                }
                // The confirmation is opened before the picker closes. BLE deletion is local only,
                // while WIFI deletion first needs the cloud unbind to succeed.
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
                dialog.dismiss()
            }
        })
        builder.create().show()
    }

    //修改时 修改一次后调用一次，直到三次都修改完成  则说明绑定完成
    var iSetNickCount = 0

    /**
     * Polls every 3000 ms instead of giving up. While reconnecting is not allowed, or while
     * SoundActivity is in the activity list, it reschedules itself.
     */
    private val ReConnectRunable = object : Runnable {

        // Runs on handler, posted by mConnectStatusListener after a disconnect.
        override fun run() {

            // Nothing happens once the activity is finishing, so the loop dies out.
            if (!isFinishing) {

                // Reconnecting is off during a connect attempt and after user actions, but polling
                // continues so a later flag change is picked up.
                if (!isAutoReConnect) {  //判断是否需要重连
                    handler.postDelayed(this, 3000)
                    return
                }
                // Once connected the loop ends, and any other queued copy of this runnable is
                // removed too.
                if (blNowBLEConnectState) {  //已连接不需要重连
                    handler.removeCallbacks(this)
                    return
                }
                // While an activity named "com.lanreFen.SoundActivity" appears in
                // activityThreadList (compared ignoring case), the reconnect waits another 3000
                // ms.
                var isHaveSound=false //是否有声音连接的记录
                //判断是否有声音监听
                for (t in activityThreadList){
                    if(t.equals("com.lanreFen.SoundActivity",true)){
                        isHaveSound=true
                        break
                    }
                }
                // The wait only defers the attempt and never drops it.
                if(isHaveSound){
                    handler.postDelayed(this, 3000)
                    return
                }

                // The flag is cleared before connecting, and the connect callback sets it again on
                // either outcome.
                isAutoReConnect = false  //连接期间暂停自动重连
                Log.e("BlueDeviceListActivity", "已自动重连...")  //从失败开始重连 这样通知信息不用做处理
                // Reconnects to the same MAC without the loading dialog. The full notify and
                // password sequence runs again after a successful connect.
                connectBLEDevice(strNowBLEDeviceMAC, false)
            }
        }

    }

    //MTU设置结果回调
    private val mMtuResponse: BleMtuResponse = object : BleMtuResponse {
        // The MTU result is only logged, and nothing depends on the negotiated size.
        override fun onResponse(code: Int, data: Int?) {
            BluetoothLog.v("mtu:$data")
        }
    }

    private var strShareBleCtrPwd = "" //当前接受分享蓝牙连接密码

    // Looks up the pass-through service and its characteristics, then enables notifications
    private fun getProFileInfo(profile: BleGattProfile) {
        // Each flag records one required piece. Any that stays false aborts the connection with a
        // message that names it.
        var isServerUUID = false
        var isReadUUID = false
        var isWriteUUID = false
        var isAutoPwdUUID = false
        var isChangePwdUUID = false

        // Only the first service matching the pass-through UUID is examined; the labelled break
        // leaves the outer loop.
        loop@ for (service in profile.services) {
            if (service.uuid.toString().equals(UUID_BY_SERVER_3432, ignoreCase = true)) {
                isServerUUID = true
                mService = service.uuid
                // SendDataHelperDoor receives the service UUID right away. Its write
                // characteristic is set later, by initBLEServiceInfo on the notify success path.
                SendDataHelperDoor.sharedInstance(mContext).mService = service.uuid

                for (character in service.characters) {
                    if (character.uuid.toString().equals(UUID_BY_READ_3432, ignoreCase = true)) {
                        mCharacterRead = character.uuid
                        isReadUUID = true
                    } else if (character.uuid.toString().equals(UUID_BY_WRITE_3432, ignoreCase = true)) {
                        mCharacterWrite = character.uuid
                        isWriteUUID = true
                    } else if (character.uuid.toString().equals(UUID_BY_AUTH_PWD_CHECK, ignoreCase = true)) {
                        mCharacterAutoPwd = character.uuid
                        isAutoPwdUUID = true
                    } else if (character.uuid.toString().equals(UUID_BY_CHANGE_PWD, ignoreCase = true)) {
                        mCharacterChangePwd = character.uuid
                        isChangePwdUUID = true
                    }
                }

                // Characteristics are matched, ignoring case, against the four fixed UUID strings.
                // Others are ignored.
                break@loop
            }
        }

        // A device without the service is disconnected, so it cannot stay connected without a
        // usable channel.
        if (!isServerUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.weizhaodao_touchuan))
            return
        }

        // The checks run in a fixed order (read, write, auth, change-password), and only the first
        // missing characteristic is reported.
        if (!isReadUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isReadUUID = " + isReadUUID)
            return
        }
        if (!isWriteUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isWriteUUID = " + isWriteUUID)
            return
        }
        if (!isAutoPwdUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isAutoPwdUUID = " + isAutoPwdUUID)
            return
        }
        if (!isChangePwdUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isChangePwdUUID = " + isChangePwdUUID)
            return
        }

        // The change-password notify comes first. Its success in onResponse (branch 1) starts the
        // password check, which then subscribes to the read characteristic.
        iNotification = 1
        // Replies to password changes arrive only after this subscription succeeds.
        ClientManager.getClient().notify(strNowBLEDeviceMAC, mService, mCharacterChangePwd, mNotifyRsp)

    }

    // Fills the settings page with the version and the stored command values
    private fun initData2() {
        // Fills the settings page from preferences. Each command code is shown with a "0x" prefix,
        // and each row's tag holds its preference key.
        val tvVerInfo = view2.findViewById<TextView>(R.id.tvVerInfo)
        tvVerInfo.text = getVersionName() + " " + getString(R.string.zhengshi_banben)

        val tvValue1 = view2.findViewById<TextView>(R.id.tvValue1)
        // showEditCmdByTagName strips the first two characters of this text, so the "0x" prefix
        // must stay.
        tvValue1.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_UP")
        val tvValue2 = view2.findViewById<TextView>(R.id.tvValue2)
        tvValue2.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_DOWN")
        val tvValue3 = view2.findViewById<TextView>(R.id.tvValue3)
        tvValue3.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_LOCK")
        val tvValue4 = view2.findViewById<TextView>(R.id.tvValue4)
        tvValue4.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_STOP")
        val tvValue5 = view2.findViewById<TextView>(R.id.tvValue5)
        tvValue5.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_AUTO_OPEN")
        val tvValue6 = view2.findViewById<TextView>(R.id.tvValue6)
        tvValue6.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_SHAKE_OPEN")
        val tvValue7 = view2.findViewById<TextView>(R.id.tvValue7)
        // The title value is shown as stored, without a prefix.
        tvValue7.text = DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_TITLE").toString()

        // The click listeners in initUI2 read these tags as the preference key they edit.
        val rlSet1 = view2.findViewById<RelativeLayout>(R.id.rlSet1)
        rlSet1.tag = "CMD_NAME_UP"
        val rlSet2 = view2.findViewById<RelativeLayout>(R.id.rlSet2)
        rlSet2.tag = "CMD_NAME_DOWN"
        val rlSet3 = view2.findViewById<RelativeLayout>(R.id.rlSet3)
        rlSet3.tag = "CMD_NAME_LOCK"
        val rlSet4 = view2.findViewById<RelativeLayout>(R.id.rlSet4)
        rlSet4.tag = "CMD_NAME_STOP"
        val rlSet5 = view2.findViewById<RelativeLayout>(R.id.rlSet5)
        rlSet5.tag = "CMD_NAME_AUTO_OPEN"
        val rlSet6 = view2.findViewById<RelativeLayout>(R.id.rlSet6)
        rlSet6.tag = "CMD_NAME_SHAKE_OPEN"
    }

    private fun initDataByType() {
        // Cleared and refilled so the map holds exactly the four bind keys with their current
        // stored values.
        bindHashMap.clear()
        // Missing preferences come back from getStringValueBySharedPreferences in the same form
        // that other code compares with "", which is treated as unbound.
        val strDoorBind1 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND1")
        val strDoorBind2 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND2")
        val strDoorBind3 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND3")
        val strDoorBind4 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND4")
        bindHashMap.put("STR_DOOR_BIND1", strDoorBind1)
        bindHashMap.put("STR_DOOR_BIND2", strDoorBind2)
        bindHashMap.put("STR_DOOR_BIND3", strDoorBind3)
        bindHashMap.put("STR_DOOR_BIND4", strDoorBind4)
        // BLE mode shows the BLE-only rows and the scan button. ChikcBlue then clicks door 1 when
        // Bluetooth is on, which starts a connect or a scan for position 1.
        if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
            findViewById<ImageView>(R.id.imgConnectType).setImageResource(R.drawable.img_state_ble)
            // Runs after the map is filled, because the door click reads bindings.
            ChikcBlue()
            // 云端分享管理
            view2.findViewById<RelativeLayout>(R.id.rlShareManageWIFI).setVisibility(View.GONE)
            // 智能自动开门/智能自动落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoOpen).setVisibility(View.VISIBLE)
            // 摇控开门/摇控落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoShake).setVisibility(View.VISIBLE)
            // 遥控对码
            view2.findViewById<RelativeLayout>(R.id.rlYaoKongDuiMa).setVisibility(View.VISIBLE)
            view2.findViewById<RelativeLayout>(R.id.rlSet0).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.imgScan).setVisibility(View.VISIBLE)

        } else if (DemoApplication.getInstance().strNowCtrType == "WIFI_CTR") {
            // WIFI mode hides the BLE rows and starts getShareInfo. That call always ends in
            // listByAccount: directly on failure, or through analysisData and SureShareDialog.
            findViewById<ImageView>(R.id.imgConnectType).setImageResource(R.drawable.img_state_wifi)
            // 云端分享管理
            view2.findViewById<RelativeLayout>(R.id.rlShareManageWIFI).setVisibility(View.VISIBLE)
            // 智能自动开门/智能自动落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoOpen).setVisibility(View.GONE)
            // 摇控开门/摇控落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoShake).setVisibility(View.GONE)
            // 遥控对码
            view2.findViewById<RelativeLayout>(R.id.rlYaoKongDuiMa).setVisibility(View.GONE)
            view2.findViewById<RelativeLayout>(R.id.rlSet0).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.imgScan).setVisibility(View.GONE)
            // Any other strNowCtrType value leaves both sets of rows as laid out and loads
            // nothing.
            getShareInfo()
        }

    }

    private fun initUI() {
        val inflater = layoutInflater
        // Both pages are inflated without a parent, and the pager adapter attaches them.
        view1 = inflater.inflate(R.layout.view_pager_one, null)
        view2 = inflater.inflate(R.layout.view_pager_two, null)

        // The add order fixes the page indices that the tab handlers and the back key rely on.
        pagerList.add(view1)
        pagerList.add(view2)
        // The pager is looked up again on each line, and each lookup returns the same view.
        findViewById<CustomViewPager>(R.id.viewPager).adapter = MyPagerAdapter(pagerList)
        findViewById<CustomViewPager>(R.id.viewPager).setOnPageChangeListener(pageChange)
        findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
        // Swiping between pages stays enabled.
        findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(true)

        val tvTitleName = findViewById<TextView>(R.id.tvTitleName)
        tvTitleName.text = DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_TITLE")

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgScan).setOnClickListener(this)
        findViewById<TextView>(R.id.tvControl).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSet).setOnClickListener(this)

    }

    private fun initUI1() {
        // All four doors share one click listener, which tells them apart by view id.
        view1.findViewById<TextView>(R.id.tvDoor1).setOnClickListener(checkDoorByNumber)
        view1.findViewById<TextView>(R.id.tvDoor2).setOnClickListener(checkDoorByNumber)
        view1.findViewById<TextView>(R.id.tvDoor3).setOnClickListener(checkDoorByNumber)
        view1.findViewById<TextView>(R.id.tvDoor4).setOnClickListener(checkDoorByNumber)
        // All four doors also share the long-press delete listener.
        for (id in arrayOf(R.id.tvDoor1, R.id.tvDoor2, R.id.tvDoor3, R.id.tvDoor4)) view1.findViewById<TextView>(id).setOnLongClickListener(deleteBindListener)

        // Door labels come from the saved names STR_DOOR_NAME1 to STR_DOOR_NAME4.
        val tvDoor1 = view1.findViewById<TextView>(R.id.tvDoor1)
        tvDoor1.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val tvDoor2 = view1.findViewById<TextView>(R.id.tvDoor2)
        tvDoor2.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val tvDoor3 = view1.findViewById<TextView>(R.id.tvDoor3)
        tvDoor3.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val tvDoor4 = view1.findViewById<TextView>(R.id.tvDoor4)
        tvDoor4.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")

        // The four command buttons go to onClick, which sends the matching stored command.
        view1.findViewById<ImageView>(R.id.imgUp).setOnClickListener(this)
        view1.findViewById<ImageView>(R.id.imgDown).setOnClickListener(this)
        view1.findViewById<ImageView>(R.id.imgLock).setOnClickListener(this)
        view1.findViewById<ImageView>(R.id.imgStop).setOnClickListener(this)

    }

    private lateinit var mShakeUtils: ShakeUtils

    private fun initUI2() {
        // The hidden command list starts collapsed. It is revealed through the version-row tap
        // gesture and checkCtrPwd.
        val llKeyList = view2.findViewById<LinearLayout>(R.id.llKeyList)
        llKeyList.visibility = View.GONE

        //设置界面控制操作开始
        //-----------------------------------开启自动--------------------------------------
        for (id in arrayOf(R.id.rlAutoOpen, R.id.rlAutoShake)) view2.findViewById<RelativeLayout>(id).tag = false
        // Each row and its checkbox image toggle the same mode by passing the row id to
        // changeAutoDoor.
        view2.findViewById<RelativeLayout>(R.id.rlAutoOpen).setOnClickListener{
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoOpen)
        }

        view2.findViewById<RelativeLayout>(R.id.rlAutoShake).setOnClickListener {
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoShake)
        }

        // Opens the device picker in share-management mode, which leads to ShareManage.
        view2.findViewById<RelativeLayout>(R.id.rlShareManageWIFI).setOnClickListener {
            onSelectShareDevWIFI(getString(R.string.fenxiang_guanli), true)
        }

        view2.findViewById<ImageView>(R.id.imgAutoOpen).setOnClickListener {
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoOpen)
        }

        view2.findViewById<ImageView>(R.id.imgAutoShake).setOnClickListener {
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoShake)
        }

        view2.findViewById<RelativeLayout>(R.id.rlYaoKongDuiMa).setOnClickListener {
            // Sends the fixed "17" command straight to the connected MAC, with dialog and timeout,
            // bypassing SendDataMethod and its stored codes.
            if (blNowBLEConnectState) {
                // Setting strNowSendData marks a send as pending, so the BLE reply branch confirms
                // it without logging history.
                strNowSendData = "17"
                SendDataHelperDoor.sharedInstance(mContext).StartSendData(strNowBLEDeviceMAC, strNowSendData, true, true)
            } else {
                showToast(getString(R.string.shebei_lixian))
            }
        }

        view2.findViewById<RelativeLayout>(R.id.rlShareCode).setOnClickListener {
            // BLE shares go through the position picker and local QR text, while cloud shares go
            // through the device picker and a phone number.
            if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
                dialogChoice(true, "")
            } else {
                onSelectShareDevWIFI(getString(R.string.fen_xiang), false)
            }
        }

        //修改设备名称
        view2.findViewById<RelativeLayout>(R.id.rlUpdateName).setOnClickListener {
            updateDoorName()
        }

        //配网 重新添加设备
        view2.findViewById<RelativeLayout>(R.id.rlSmartConfig).setOnClickListener {
            // In WIFI mode, pairing opens SmartLinkActivity. In BLE mode the activity finishes
            // with result code 999 for the caller.
            if (DemoApplication.getInstance().strNowCtrType == "WIFI_CTR") {
                startActivity(Intent(mContext, SmartLinkActivity()::class.java))
            } else {
                setResult(999)
                finish()
            }
        }

        // Opens the position picker for deleting a binding.
        view2.findViewById<RelativeLayout>(R.id.rlDeleteBind).setOnClickListener {
            dialogDeleteDevice()
        }

        //隐藏小功能
        view2.findViewById<RelativeLayout>(R.id.rlVersion).setOnClickListener {
            // Shifts the tap times one slot left and puts the newest at the end. Example with
            // COUNTS 5: taps at 0, 500, 1000, 1500 and 2000 ms leave mHits[0] = 0 ≥ 2000 − 3000,
            // so the gesture fires.
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续多次点击
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // The gesture fires when the oldest stored tap is no more than DURATION (3000 ms) old.
            // The array holds COUNTS slots, so COUNTS taps within 3 s are needed.
            if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
                // checkCtrPwd is skipped when the list is already visible.
                if (llKeyList.visibility != View.VISIBLE) {
                    checkCtrPwd()
                }

                // A fresh zeroed array means the next trigger needs COUNTS new taps.
                mHits = LongArray(COUNTS)//重新初始化数组
            }
        }

        view2.findViewById<TextView>(R.id.tvHide).setOnClickListener {
            // Collapses the command list again without any check.
            val llKeyList = view2.findViewById<LinearLayout>(R.id.llKeyList)
            llKeyList.visibility = View.GONE
        }

        //-----------------设置蓝牙控制密码---------------
        view2.findViewById<RelativeLayout>(R.id.rlSet0).setOnClickListener {
            // The current password is taken from the displayed text. Entering the same value does
            // nothing.
            val strOldPwd = view2.findViewById<TextView>(R.id.tvValue0).text.toString()
            EditBLEPwdWindowDialog(mContext, R.style.Dialogstyle, getString(R.string.xiugai_mima), object : EditBLEPwdWindowDialog.PeriodListener {
                override fun refreshListener(strNewPwd: String) {
                    // No command is sent when the value is unchanged.
                    if (strOldPwd.equals(strNewPwd)) {
                        return
                    }

                    // Kept so that the "OK" reply in onNotify can display and store the value that
                    // was sent.
                    strBLENewCtrPwd = strNewPwd
                    // Example: entering "123456" writes the text "AT+AUTHPWG=123456\r\n".
                    val strPwdCmd = "AT+AUTHPWG=$strBLENewCtrPwd\r\n"

                    if (blNowBLEConnectState) {
                        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                        // The write result goes to mWritePwdRsp, and the device's verdict arrives
                        // later on the change-password notify.
                        ClientManager.getClient().write(strNowBLEDeviceMAC, mService, mCharacterChangePwd, strPwdCmd.toByteArray(), mWritePwdRsp)
                    } else {
                        showToast(getString(R.string.shebei_lixian))
                    }
                }

                override fun cancelListener() {
                }
            }, strOldPwd).show()
        }

        //----------------------设置升起--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet1).setOnClickListener{
            // The row's tag gives the preference key, and the matching tvValue view is passed so
            // it shows the new code with "0x".
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_shangsheng), view2.findViewById(R.id.tvValue1))
        }

        //----------------------设置降落--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet2).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_xiajiang), view2.findViewById(R.id.tvValue2))
        }

        //----------------------设置锁定--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet3).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_suoding), view2.findViewById(R.id.tvValue3))
        }

        //----------------------设置解除--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet4).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_jiechu), view2.findViewById(R.id.tvValue4))
        }

        //----------------------设置感应--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet5).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_ganying), view2.findViewById(R.id.tvValue5))
        }

        //----------------------设置摇一摇 自动开门--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet6).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_yaoyiyao), view2.findViewById(R.id.tvValue6))
        }

        //----------------------设置品牌 仅仅用于当前手机的APP标题--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet7).setOnClickListener {
            val cmdName = view2.findViewById<TextView>(R.id.tvValue7)
            // The title is only local. It is saved to CMD_NAME_TITLE and mirrored in both the
            // title bar and tvValue7.
            val strNowTitleName = cmdName.text.toString()

            EditAreaWindowDialog(mContext, R.style.Dialogstyle, getString(R.string.xiugai_pinpai), object : EditAreaWindowDialog.PeriodListener {
                override fun refreshListener(strNewName: String?) {
                    // An unchanged name does nothing.
                    if (strNowTitleName.equals(strNewName)) {
                        return
                    }

                    // Saved before the views are updated so the next initUI reads the same value.
                    DemoApplication.getInstance().saveStringValueBySharedPreferences("CMD_NAME_TITLE", strNewName)
                    val title = findViewById<TextView>(R.id.tvTitleName)
                    title.text = strNewName

                    val cmdName7 = view2.findViewById<TextView>(R.id.tvValue7)
                    cmdName7.text = strNewName

                    showToast(getString(R.string.caozuo_chenggong))
                }

                override fun cancelListener() {
                }
            }, strNowTitleName).show()
        }

        //-----------------------------------更多--------------------------------------
        view2.findViewById<RelativeLayout>(R.id.rlHistory).setOnClickListener {
            // Opens the saved command history that insertCmdHistory writes.
            startActivity(Intent(mContext, DoorHistoryDataActivity()::class.java))
        }

        //退出
        view2.findViewById<RelativeLayout>(R.id.rlLogout).setOnClickListener {
            showHintWindow(getString(R.string.queding_tuichu), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(msg: String?) {
                    // The dialog is shown before logoutInfo. Both of its callbacks dismiss it.
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                    // false keeps the activity open and shows a toast if the logout fails.
                    logoutInfo(false)
                }

                override fun cancelListener() {
                }
            }, false)
        }

        //删除账号
        view2.findViewById<RelativeLayout>(R.id.rlDeleteAccount).setOnClickListener {
            showHintWindow(getString(R.string.queding_shanchu_zhanghao), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(msg: String?) {
                    // Deletes the account through the cloud API, then logs out.
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))

                    val requestParams = HashMap<String, Any>()
                    // The request has no parameters, so it applies to the session's own account.
                    val request = IoTRequestBuilder()
                            .setPath("/account/unregister")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.6")
                            .setAuthType("iotAuth")
                            .setParams(requestParams)
                            .build()
                    val client = IoTAPIClientFactory().getClient()
                    client.send(request, object : IoTCallback {
                        override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                            // Network failure shows the failure toast and keeps the activity open.
                            handler.post { loadingDialog.dismiss();showToast(getString(R.string.caozuo_shibai)) }
                        }

                        override fun onResponse(request: IoTRequest, response: IoTResponse) {
                            val statusCode = response.code
                            val error = response.localizedMsg

                            handler.post {
                                loadingDialog.dismiss()

                                if (statusCode != 200) {
                                    showToast("${getString(R.string.caozuo_shibai)}:${statusCode}")
                                } else {
                                    // true finishes the activity even if the logout after account
                                    // deletion fails.
                                    logoutInfo(true)
                                }
                            }
                        }
                    })

                }

                override fun cancelListener() {
                }
            }, false)
        }

        //摇一摇
        mShakeUtils = ShakeUtils(this);
        // Each shake is filtered by time first, then by the shake setting.
        mShakeUtils.setOnShakeListener(object : ShakeUtils.OnShakeListener {
            override fun onShake() {
                val nowTime = System.currentTimeMillis()
                // Example: shakes at t and t + 3000 ms, with the 5000 ms period, only the first is
                // accepted. The timestamp is updated only when the setting is on, so shakes while
                // it is off do not delay later ones.
                if (nowTime - iLastShakeTime > iPeriod) {
                    val rlAutoShake = view2.findViewById<RelativeLayout>(R.id.rlAutoShake)
                    // The rlAutoShake row's tag holds the shake setting. parseBoolean gives false
                    // for anything other than "true" (any case), so an odd tag disables
                    // shake-to-open.
                    val blNowShake = java.lang.Boolean.parseBoolean(rlAutoShake.tag.toString())
                    // The shake sends nothing unless the shake mode has been switched on in
                    // changeAutoDoor.
                    if (blNowShake) {
                        // The time is stored before sending, so quick follow-up shakes are dropped
                        // even if the send fails.
                        iLastShakeTime = nowTime
                        Log.e("sensor", "摇一摇！" + System.currentTimeMillis())
                        mediaPlayer.start()
                        // Sends the stored shake-open command without a dialog or timeout. The
                        // selected position and mode rules of SendDataMethod still apply.
                        SendDataMethod("CMD_NAME_SHAKE_OPEN", false, false)
                    }
                }
            }
        })
        //获取前几次的数据
        initData2()
    }

    private fun insertCmdHistory(strBindDoorNumber: String, strData: String, strType: String) {
        var timeFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        // The door name comes from the last character of the position key. Example:
        // "STR_DOOR_BIND2" reads "STR_DOOR_NAME2".
        val doorName = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME"+strBindDoorNumber.substring(strBindDoorNumber.length-1))
        // Each history row holds the position key, the current time, the door name, the command
        // code and the type "BLE" or "WIFI".
        val ctrHistoryInfo = CtrHistoryInfo(strBindDoorNumber,timeFormat.format(Date()) ,doorName,strData,strType)
        // A DAO is opened for the single insert and closed right after.
        val localHistoryInfoDao = LocalHistoryInfoDao(activityContext)
        localHistoryInfoDao.insertSingleData(ctrHistoryInfo)
        localHistoryInfoDao.closeDb()
    }

    private fun logoutInfo(finishOnFailure: Boolean) {
        LoginBusiness.logout(object : ILogoutCallback {
            override fun onLogoutSuccess() {
                // Logout success always finishes the activity.
                loadingDialog.dismiss()
                finish()
            }

            override fun onLogoutFailed(code: Int, error: String) {
                loadingDialog.dismiss()
                // After an account deletion, a logout failure still finishes. After a plain logout
                // it only shows a toast.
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
        // true adds an owner or sharer suffix to each bound position, so the user can see which
        // devices they own.
        val doorBindArray = getBindStateByDoor(true)
        val strItems = arrayOf(""+door1+doorBindArray[0], ""+door2+doorBindArray[1],""+door3+doorBindArray[2],""+door4+doorBindArray[3])
        val builder = AlertDialog.Builder(this@MainCtrActivity, 0)
        // The chosen index starts at 0 to match the item checked by default.
        var selectedIndex = 0
        builder.setTitle(strTitle)
        builder.setIcon(R.drawable.img_app_logo)
        builder.setSingleChoiceItems(strItems,  0, DialogInterface.OnClickListener { _, which -> selectedIndex = which })
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setPositiveButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // The index maps to a position key by adding 1, and the value is the bound iotId.
                val iotID = bindHashMap.get("STR_DOOR_BIND"+(selectedIndex+1) )
                if (iotID == null || iotID.equals("")){
                    showToast(getString(R.string.wei_bangding_shebei))
                    return
                }
                else {
                    // A device the account does not own (owned ≠ 1) cannot be shared or managed. A
                    // bound iotId missing from the list passes this check.
                    for (i in 0 until wifiDeviceList.size) {
                        if (wifiDeviceList[i].iotId.equals(iotID)) {
                            // The picker closes on this rejection.
                            if (wifiDeviceList[i].owned != 1){
                                showToast(getString(R.string.bushi_guanliyuan))
                                dialog!!.dismiss()
                                return
                            }
                        }
                    }
                }
                // One picker serves both flows. isShareManage chooses between listing bindings and
                // sharing by phone.
                if (isShareManage){
                    ShareManage(iotID)
                }
                else {
                    editSharePhone(iotID)
                }

                dialog!!.dismiss()
            }
        })
        builder.create().show()
    }

    private fun removeLastDevice(strWillUnBindID:String,strIotID : String, strLocation:String) {
        val requestValue = java.util.HashMap<String, Any>()
        // Unbinds the device that currently holds a position, and RemoveLastDeviceCallback
        // receives the new device and location to act on.
        requestValue["iotId"] = strWillUnBindID
        val request = IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(requestValue)
                .build()
        // Called from dialogChoiceShare when the chosen position is held by a different device.
        IoTAPIClientFactory().getClient().send(request, RemoveLastDeviceCallback(this, strIotID, strLocation))
    }

    private fun searchBLEDevice() {
        // Any running scan is stopped first so only one search is active.
        ClientManager.getClient().stopSearch()
        // One BLE scan of 10000 ms. Results go to mSearchResponse, whose onSearchStopped schedules
        // the next scan.
        val mSearchRequest = SearchRequest.Builder()
                .searchBluetoothLeDevice(10000, 1)
                .build()
        ClientManager.getClient().search(mSearchRequest, mSearchResponse)
    }

    private fun showAccountError() {
        // Confirming logs out and finishes the activity whether the logout succeeds or fails.
        val areaAddWindowHint = AreaAddWindowHint(activityContext,R.style.ASlideDialog, getString(R.string.system_hint), object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener(value: String?) {
                // Shown when listByAccount gets a non-200 reply.
                LoginBusiness.logout(object : ILogoutCallback {
                    override fun onLogoutSuccess() {
                        finish()
                    }

                    override fun onLogoutFailed(code: Int, error: String) {
                        finish() }
                })
            }

            override fun cancelListener() {}
        }, getString(R.string.zhanghao_yichang),false)
        areaAddWindowHint.show()
    }

    private fun showEditCmdByTagName(strKey: String,strTitleName: String, textView: TextView) {
        var oldValue = textView.text.toString()
        // Drops the first two characters, the "0x" that initData2 and the save below add. A
        // shorter text would throw.
        oldValue = oldValue.substring(2)
        val areaAddWindowDialog = EditCMDAreaWindowDialog(activityContext,R.style.Dialogstyle, strTitleName, object : EditCMDAreaWindowDialog.PeriodListener {
            override fun refreshListener(value: String?) {
                // An unchanged value saves nothing.
                if (oldValue.equals(value)){
                    return
                }
                val strShowValue: String = "0x"+value
                // The preference gets the raw code without "0x", while the view gets the prefixed
                // text.
                DemoApplication.getInstance().saveStringValueBySharedPreferences(strKey, value)
                textView.text = strShowValue
                showToast(getString(R.string.caozuo_chenggong))
            }

            override fun cancelListener() {
            }
        },oldValue)
        areaAddWindowDialog.show()
    }
    private fun showErrorDialog(strMessage:String) {
        // Posted to the UI thread because it is called from network callbacks.
        runOnUiThread {
            showHintWindow(strMessage, object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(value: String?) {
                    // Confirming the error closes the activity.
                    finish()
                }

                override fun cancelListener() {}
            },true)
        }

    }

    //自动开关门定时器
    var timerAutoOpen : Timer = Timer()
    private fun startAutoOpenByTime(isRun: Boolean){
        // A cancelled Timer cannot be scheduled again, so each start below creates a new one.
        // Cancelling first means at most one auto-open timer ever runs.
        timerAutoOpen.cancel()
        (findViewById(R.id.imgAutoOpen) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.img_check_false))
        (findViewById(R.id.rlAutoOpen) as RelativeLayout).tag = false
        // Both the tag and the image are reset first, then set only when starting.
        if (isRun){
            (findViewById(R.id.rlAutoOpen) as RelativeLayout).tag = true
            (findViewById(R.id.imgAutoOpen) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.img_check_true))
            // A new Timer is needed because cancel() above ended the old one.
            timerAutoOpen = Timer()
            var autoOpenTimeTask = object: TimerTask(){
                override fun run() {
                    Log.e("startAutoOpenByTime", "定时自动发送开关门指令！")
                    SendDataMethod("CMD_NAME_AUTO_OPEN",false,false)
                }
            }
            // Delay 0 sends the command at once, then every iPeriod ms on the timer thread until
            // startAutoOpenByTime(false).
            timerAutoOpen.schedule(autoOpenTimeTask,0,iPeriod)
        }
    }

    @RequiresApi(Build.VERSION_CODES.ECLAIR)
    private fun turnOnBluetooth(): Boolean {
        // Without an adapter the result is false. Otherwise it is whatever
        // BluetoothAdapter.enable() returns.
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return mBluetoothAdapter?.enable() ?: false

    }

    private fun updateDoorName() {
        val areaAddWindowDialog = EditDoorNameAreaWindowDialog(activityContext,R.style.Dialogstyle, getString(R.string.xiugai_mingcheng), object : EditDoorNameAreaWindowDialog.PeriodListener {
            override fun refreshListener(name1: String?,name2: String?,name3: String?,name4: String?) {
                // All four names are saved and shown together, even if only one changed.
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
        // The dialog is filled with the current names before it opens.
        areaAddWindowDialog.setDefaultName(DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1"),
                                            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2"),
                                            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3"),
                                            DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4"))
        areaAddWindowDialog.show()
    }

    fun ChikcBlue() {
        //是否打开蓝牙
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // A device without a Bluetooth adapter only gets a toast.
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled) {
                Log.e("MainBLEActivity", "ChikcBlue: 蓝牙已打开！")
                // The simulated click runs checkDoorByNumber for door 1, which connects to its
                // bound MAC or opens the scan dialog.
                view1.findViewById<TextView>(R.id.tvDoor1).performClick()

            } else {
                // When Bluetooth is off, the user is asked to turn it on. No connect starts
                // afterwards from here.
                val blueWindowHint = BlueWindowHint(activityContext,R.style.dialog_style, getString(R.string.system_hint), object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                        // A false result from turnOnBluetooth shows the failure toast.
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
        // Rebuilt from scratch on each call.
        sureShareList.clear()
        shareNoticeInfoCache?.data?.forEach {
            // Keeps only notices with status -1 where this user is the receiver.
            if (it.status == -1 && it.isReceiver == 1) {
                sureShareList.add(it)
            }
        }
        // Shows the first pending share, or loads the device list when none remain.
        SureShareDialog()
    }

    fun changeSelectNumber(strCtrNumber: String) {
        // Changes the selected position used by SendDataMethod and the password key lookups.
        strNowCtrDoorNumber = strCtrNumber

        // All four backgrounds are reset first. A key outside the four leaves none highlighted.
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

    public fun getBindDoorNumberByDeviceID(strDeviceID: String):String{

        // Returns the first position whose value equals strDeviceID ignoring case. HashMap order
        // is unspecified, so with duplicates any one may be returned.
        bindHashMap.forEach { (key, value) ->
            if (value.equals(strDeviceID , true))
                // An empty strDeviceID matches the first unbound position found.
                return key
        }
        // "" means the id is bound to no position, and callers treat "" that way.
        return ""
    }

    fun getShareInfo() {
        // Fetches up to 100 share notices (page 1) and then always reaches listByAccount by one
        // path or another.
        loadingDialog!!.showAndMsg(getString(R.string.qing_shaohou))
        var params: MutableMap<String, Any> = java.util.HashMap<String, Any>()
        // Notices beyond the first 100 are not fetched.
        params["pageNo"] = 1
        params["pageSize"] = 100

        var request = IoTRequestBuilder()
            .setPath("/uc/getShareNoticeList")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build();

        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            // On failure the message is shown and the device list is still loaded.
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                handler.post {
                    if (loadingDialog != null)
                        loadingDialog!!.dismiss()
                    showToast(e.message.toString())

                    // listByAccount is posted to handler because it shows a dialog.
                    listByAccount()
                }
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                //回调给客户端响应的状态码和数据,注意当前代码处于异步情况下，进一步操作需要使用handler或者runOnUIThread来处理UI。
                var code: Int = response.getCode()
                var msg: String = response.getLocalizedMsg()

                if (code == HttpURLConnection.HTTP_OK) {
                    // On success the raw JSON is parsed into shareNoticeInfoCache, and
                    // analysisData picks out the pending incoming shares.
                    runOnUiThread {
                        if (loadingDialog != null)
                            loadingDialog!!.dismiss()
                        var jsonObject = response.getData() as JSONObject
                        // The field stays null until this succeeds. analysisData handles null
                        // through its safe calls.
                        shareNoticeInfoCache = JSON.parseObject(jsonObject.toString(), ShareNoticeInfoCache::class.java)
                        analysisData()
                        Log.e("ShareInfoActivity","获取共享列表："+jsonObject)
                    }
                } else {
                    handler.post {
                        if (loadingDialog != null)
                            loadingDialog!!.dismiss()

                        showToast(msg)
                        // A non-200 reply also falls through to loading devices.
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
        // Reloads the account's cloud devices and rebuilds all four positions from their
        // nicknames.
        loadingDialog!!.showAndMsg(getString(R.string.huoqu_shebei))
        // Both caches are cleared before the request, so they stay empty until a successful
        // response refills them.
        wifiDeviceList.clear()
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
                // A non-200 reply is treated as an account problem and ends in the logout dialog.
                if (code != HttpURLConnection.HTTP_OK) {
                    showToast(msg)
                    handler.post {
                        loadingDialog!!.dismiss()
                        // showAccountError finishes the activity after logging out.
                        showAccountError()
                    }
                    return
                }
                val data: Any? = response.getData()
                // A missing or non-JSONObject payload only closes the dialog. The positions keep
                // their earlier values because the reset below has not run.
                if (data == null) {
                    handler.post {

                        loadingDialog!!.dismiss()
                    }
                    return
                }
                // The check doubles as a smart cast, so data is used as a JSONObject below.
                if (data !is JSONObject) {
                    handler.post {

                        loadingDialog!!.dismiss()
                    }
                    return
                }

                try {
                    // The device array sits under the "data" key. A missing key throws
                    // JSONException, which the catch below handles.
                    val jsonArray = data.getJSONArray("data")
                    Log.e("BlueDeviceListActivity", "listByAccount,设备列表：" + jsonArray)

                    // Each array entry is mapped to DeviceInfoBean.
                    val list = JSON.parseArray(jsonArray.toString(), DeviceInfoBean::class.java)

                    //默认清空上次保存的绑定状态
                    var i = 1
                    // All four positions are emptied in memory and in preferences before the list
                    // is applied. Bindings then come only from cloud nicknames.
                    while (i <= 4) {
                        var bindKey = "STR_DOOR_BIND" + i
                        bindHashMap.put(bindKey, "")
                        DemoApplication.getInstance()
                            .saveStringValueBySharedPreferences(bindKey, "")
                        i++
                    }
                    i = 0
                    var deviceCount = list.size
                    while (i < deviceCount) {

                        var deviceName = list[i].deviceName
                        var iotId = list[i].iotId
                        var nickName = list[i].nickName

                        Log.e("BlueDeviceListActivity", "listByAccount,dn:" + deviceName + ",iotid:" + iotId + " ，该设备昵称为：" + nickName)

                        // Only devices with a non-empty nickname are kept. The nickname is used
                        // as-is as the bindHashMap key, so a nickname that is not a position key
                        // adds an extra key.
                        if (nickName != "") {
                            //更新本系列设备的绑定状态
                            iotAndMacHashMap.put(iotId, list[i].deviceName)
                            // Example: nickName "STR_DOOR_BIND2" with iotId "X" gives
                            // bindHashMap["STR_DOOR_BIND2"] = "X" and the same in preferences.
                            bindHashMap.put(nickName, iotId)
                            wifiDeviceList.add(list[i])

                            //保存当前绑定状态
                            DemoApplication.getInstance()
                                .saveStringValueBySharedPreferences(nickName, iotId)
                        }

                        i++
                    }

                    handler.post {

                        loadingDialog!!.dismiss()

                        // SmartLinkActivity opens only once, after the first successful load of an
                        // activity started with AutoConfig.
                        if(isFirstAutoConfig){
                            startActivity(Intent(activityContext,SmartLinkActivity()::class.java))
                            isFirstAutoConfig=false
                        }

                    }
                } catch (e: java.lang.Exception) {
                    // A parse failure ends in the error dialog, which closes the activity.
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

    override fun onClick(v: View?) {//单机事件

        when (v?.id) {

            // Dispatches the title-bar and command-button clicks that initUI and initUI1 route
            // here.
            com.smart.liangdoor.R.id.imgBack -> {
                finish()
            }
            com.smart.liangdoor.R.id.imgScan -> {
                // Opens the scan page through the Router.
                Router.getInstance().toUrl(activityContext, "page/scan")
            }

            com.smart.liangdoor.R.id.tvControl -> {
                // Switches pages only when needed. onPageSelected then updates the tab colours.
                if (findViewById<CustomViewPager>(R.id.viewPager).getCurrentItem() != 0) {
                    findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                }

            }

            com.smart.liangdoor.R.id.tvSet -> {
                if (findViewById<CustomViewPager>(R.id.viewPager).getCurrentItem() != 1) {
                    findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1)
                }
            }

            // All four command buttons send with the loading dialog and timeout on, and the reply
            // broadcast confirms them.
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

    /**
     * The order matters: the static instance and dialogs first, then the views, then the data that
     * uses them, then the receiver.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainctr)
         // Set first so getInstance works for anything started during setup.
         mainCtrActivity=this
        scanBLEWindowDialog = ScanBLEWindowDialog(activityContext, R.style.Dialogstyle, scanBLEDialogListener,getString(R.string.xuanze_lanya))
              // Dismissing the scan dialog is handled by DismissStopSearchListener.
              scanBLEWindowDialog.setOnDismissListener(DismissStopSearchListener)

        // Needed before any shake can be accepted.
        mediaPlayer = MediaPlayer.create(this, R.raw.shake)
        // initUI must run first because initUI1, initUI2 and initDataByType all use view1 and
        // view2.
        initUI()

        initUI1()
        initUI2()
        // May click door 1 (BLE) or start network loads (WIFI) before the receiver below is
        // registered.
        initDataByType()

        // The receiver is registered after the pages exist, since its branches touch them.
        bindReceiver()
        // Read after initDataByType. The flag is used only inside listByAccount's posted success
        // block.
        isFirstAutoConfig=intent.getBooleanExtra("AutoConfig",false)
    }

    /**
     * Builds the four binding labels from preferences, not from bindHashMap. Each label is the
     * bound id in parentheses, or the R.string.wei_bangding text when unbound.
     */
    fun getBindStateByDoor(isIdentity:Boolean): Array<String> {

        // The index in boundIds matches position number minus 1.
        var boundIds= arrayOf( DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND1"),
        DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND2"),
        DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND3")
        , DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND4"))

        // true appends a newline and an owner or sharer role for each cloud device found in
        // wifiDeviceList.
        if(isIdentity){
         var   roleSuffix1 = ""
         var   roleSuffix2 = ""
         var   roleSuffix3 = ""
         var   roleSuffix4 = ""

            // owned == 1 gets the R.string.guanli_yuan role, and anything else gets
            // R.string.fenxiang_zhe. Ids not in the list get no suffix.
            for ( device in wifiDeviceList){//确认我扫描的是 曾经绑定过的门
                    if(device.iotId.equals(boundIds[0],true))
                    {
                        roleSuffix1 = if(device.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }
                else  if(device.iotId.equals(boundIds[1],true))
                    {
                        roleSuffix2 = if(device.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }else  if(device.iotId.equals(boundIds[2],true))
                    {
                        roleSuffix3 = if(device.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }else  if(device.iotId.equals(boundIds[3],true))
                    {
                        roleSuffix4 = if(device.owned==1) "\n"+"("+getString(R.string.guanli_yuan)+")" else "\n"+"("+getString(R.string.fenxiang_zhe)+")"
                    }
            }

        // Example: boundIds[1] = "X" owned by the user gives "(X)\n(" + R.string.guanli_yuan +
        // ")".
        return arrayOf(if(boundIds[0]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[0]+")"+roleSuffix1,
            if(boundIds[1]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[1]+")"+roleSuffix2,
            if(boundIds[2]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[2]+")"+roleSuffix3,
            if(boundIds[3]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[3]+")"+roleSuffix4)
        }else  return arrayOf(if(boundIds[0]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[0]+")",
            if(boundIds[1]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[1]+")",
            if(boundIds[2]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[2]+")",
            if(boundIds[3]=="") "("+getString(R.string.wei_bangding)+")" else "("+boundIds[3]+")")
    }

    /**
     * BLE deletion is local only: the link is dropped and the position and its stored password are
     * cleared.
     */
    fun onDeleteBLEDevice(strKey:String,strDeviceMac:String  ) {//删除设备的解绑
        isAutoReConnect = false
        // Stops reconnecting before the disconnect so the device is not reconnected after
        // deletion.
        ClientManager.getClient().unregisterConnectStatusListener(strDeviceMac, null)
        ClientManager.getClient().disconnect(strDeviceMac)
        SendDataHelperDoor.sharedInstance(activityContext).strDeviceID = ""
        // Clears the shown password, which belongs to the position being removed.
        view2.findViewById<TextView>(R.id.tvValue0).text = ""
        bindHashMap.put(strKey, "")
        DemoApplication.getInstance().saveStringValueBySharedPreferences(strKey, "")
        //这里把曾经的密码都删除
        var strKeyNumber = strKey.substring(strKey.length - 1)
        // Example: key "STR_DOOR_BIND3" clears "STR_DOOR_PWD3".
        DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_PWD" + strKeyNumber, "")
        showToast(getString(R.string.shanchu_chenggong))

    }

    /**
     * Unbinds the device in the cloud first. Local state is cleared only after a 200 reply.
     */
    fun onDeleteWIFIDevice(strKey: String, strIotID: String) {      //wifi设备、删除设备
        val unbindParams = HashMap<String, Any>()
        unbindParams["iotId"] = strIotID

        val unbindRequest = IoTRequestBuilder()
            .setPath("/uc/unbindAccountAndDev")
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(unbindParams).build()
        // Failures and non-200 replies leave every binding as it was.
        IoTAPIClientFactory().getClient().send(unbindRequest, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                handler.post {
                    loadingDialog.dismiss()
                    Toast.makeText(activityContext, e.message, Toast.LENGTH_SHORT).show()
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
                // On the handler thread the position key is emptied, then the matching device is
                // removed from the list and its per-device data is cleared.
                handler.post {
                    loadingDialog.dismiss()
                    bindHashMap[strKey] = ""
                    DemoApplication.getInstance().saveStringValueBySharedPreferences(strKey, "")
                    showToast(getString(R.string.shanchu_chenggong)) //删除成功
                    // The labelled return stops forEach right after the removal. Iterating on
                    // after remove would throw ConcurrentModificationException.
                    run breaking@{
                        wifiDeviceList.forEach {
                            if (it.iotId.equals(strIotID, true)) {
                                // Only the first device matching the iotId (ignoring case) is
                                // removed.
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

    /**
     * Tears down everything that would outlive the screen: the shake sensor, the auto-open timer,
     * the reconnect loop, the receiver and the BLE link.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shake listening stops only here. onPause leaves it running.
        mShakeUtils.onPause()
        // Cancels the timer so the command is not sent after destruction.
        startAutoOpenByTime(false)
        isAutoReConnect = false
        handler.removeCallbacks(ReConnectRunable)
        // Pairs with the registration in bindReceiver.
        unregisterReceiver(broadcastReceiver)
        // The status listener is removed before the disconnect so it does not queue a reconnect.
        if (!strNowBLEDeviceMAC.equals("")) {
            ClientManager.getClient().unregisterConnectStatusListener(
                strNowBLEDeviceMAC,
                mConnectStatusListener
            )
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
        }
    }

    /**
     * Back on the settings page returns to the control page. On the control page back is handled
     * normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            val pager = findViewById<CustomViewPager>(R.id.viewPager)
            // Only the first key-down counts, so a held key does not trigger this again.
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
        // Resumes shake detection each time the screen returns.
        mShakeUtils.onResume()
    }

    /**
     * Requests a share QR code for one cloud device and opens QrCodeShareActivity with text that
     * the SCAN branch of broadcastReceiver can parse.
     */
    fun onShareQRDevice(strIotID: String) {   //分享wifi型设备、分享
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        val params = HashMap<String, Any>()
        val lsIotId = ArrayList<String>()
        val lsSceneId = ArrayList<String>()
        // The device goes as a one-element iotIdList.
        lsIotId.addAll(arrayListOf(strIotID))
        params["iotIdList"] = lsIotId
        // The scene list is sent empty.
        params["sceneIdList"] = lsSceneId

        val shareQrRequest = IoTRequestBuilder()
            .setPath("/uc/generateShareQrCode")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        // Failures and non-200 replies only close the dialog and show a toast.
        IoTAPIClientFactory().getClient().send(shareQrRequest, object : IoTCallback {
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
                        // The device key is the value stored under the iotId, which dialogChoice
                        // sets to the BLE MAC that came with the scanned QR text.
                        var deviceKey = DemoApplication.getInstance()
                            .getStringValueBySharedPreferences(strIotID) //得到设备密钥
                        // Example: qrKey "K", iotId "I" and key "M" give "WIFI&K&I&M", which the
                        // SCAN branch splits into qrKey, iotId and MAC.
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
     * recordId is sent as a one-element list. accept true sends agree = 1, false sends agree =
     * 0.
     */
    fun receiveOrRefuse(
        recordId: String,         //0：不同意；1：同意
        accept: Boolean,
        strIotID: String
    ) {
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        // The single recordId is wrapped in the list that recordIdList expects.
        val ids = ArrayList<String>()
        ids.add(recordId)
        val confirmParams = HashMap<String, Any>()
        confirmParams["recordIdList"] = ids
        if (accept) {
            confirmParams["agree"] = 1
        } else {
            confirmParams["agree"] = 0
        }

        val confirmShareRequest = IoTRequestBuilder()
            .setPath("/uc/confirmShare")
            .setApiVersion("1.0.2")
            .setAuthType("iotAuth")
            .setParams(confirmParams).build()
        // ReceiveOrRefuseCallback gets the accept flag and the shared device's iotId so it can act
        // on the server's answer.
        IoTAPIClientFactory().getClient().send(confirmShareRequest, ReceiveOrRefuseCallback(this, accept, strIotID))
    } // end fun

}
