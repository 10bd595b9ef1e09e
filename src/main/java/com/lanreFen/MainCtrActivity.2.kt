package com.lanreFen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.Constants.STATUS_CONNECTED
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.BluetoothLog
import com.inuker.bluetooth.library.utils.ByteUtils
import com.lanreFen.data.SendDataHelperDoor
import com.lanreFen.data.ShareNoticeInfoCache
import com.lanreFen.myView.AreaAddWindowHint
import com.lanreFen.myView.CustomViewPager
import com.lanreFen.myView.ScanBLEWindowDialog
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class MainCtrActivity : BaseActivity(), View.OnClickListener {

    //当前的门锁控制窗口名称
    private var strNowCtrDoorNumber = "STR_DOOR_BIND1"

    //扫描BLE设备的时候，弹出的设备选择框
    val scanBLEDialogListener = object : ScanBLEWindowDialog.PeriodListener {
        override fun cancelListener() {
        }
        override fun refreshListener(number: Int, strItem: String) {
            // The search is stopped before connecting. Otherwise onSearchStopped keeps restarting
            // it every second.
            ClientManager.getClient().stopSearch()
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
    //创建一个APP的单实例，便于随时访问
    companion object {
        /**
         * getInstance throws if called before mainCtrActivity has been assigned.
         */
        lateinit var mainCtrActivity: MainCtrActivity
        fun getInstance(): MainCtrActivity {
            return mainCtrActivity
        }
    }
    //控制密码
    private val strCtrPwd = "112233"                                                //蓝牙密码
    //是否进行自动重连
    var isAutoReConnect = false
    //蓝牙服务和蓝牙特征
    private var mService : UUID? = null
    private var mCharacterRead : UUID? = null
    private var mCharacterWrite : UUID? = null
    private var mCharacterChangePwd : UUID? = null

    //连接状态监听
    private val mConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            Log.e("BlueDeviceListActivity", String.format("DeviceDetailActivity onConnectStatusChanged %d in %s", status, Thread.currentThread().name))
            // The flag follows whichever MAC reported the status change.
            blNowBLEConnectState = status == STATUS_CONNECTED
            if(!blNowBLEConnectState)
            {
                Log.e("BlueDeviceListActivity", "已断开连接"+mac)
                // Only the current device is reconnected, and only while auto-reconnect is on.
                // Removing the pending runnable before posting keeps at most one reconnect queued,
                // and it runs after 3000 ms.
                if(strNowBLEDeviceMAC.equals(mac) && isAutoReConnect)
                {
                    handler1.removeCallbacks(ReConnectRunable)
                    handler1.postDelayed(ReConnectRunable,3000)
                }
            }
        }
    }

    //如果连接中断，则进行重新连接的方法
    private val ReConnectRunable = object : Runnable{
        override fun run() {
            Log.e("BlueDeviceListActivity", "延时了2秒，开始重连")
            connectBLEDevice(strNowBLEDeviceMAC,false)
        }
    }


    private var isShowDialog = true
    //MTU请求的回调
    private val mMtuResponse = BleMtuResponse { i, integer ->
        if(i == Code.REQUEST_SUCCESS)
        {
            Log.e("BlueDeviceListActivity", "request mtu success,!!!!!!!!! MTU = $integer!!!!!!!!")
        }
        else
        {
            // A failed MTU request is only reported. The connection is kept.
            showToast("request mtu failed")
        }
    }

    //蓝牙固件的服务和读写UUID。
    private val UUID_BY_SERVER_3432  = "0000fff0-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_READ_3432    = "0000fff1-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_WRITE_3432   = "0000fff2-0000-1000-8000-00805f9b34fb"
    //该UUID专门为修改密码的特征
    private val UUID_BY_AUTH_PWD_CHECK = "0000fffA-0000-1000-8000-00805f9b34fb"
    private val UUID_BY_CHANGE_PWD = "0000fffB-0000-1000-8000-00805f9b34fb"

    //蓝牙的特征广播注册回调
    //BluetoothGattCharacteristic-->IN=特征变化后的上传，OUT=设置回调成功后广播信息
    private val mNotifyRsp = object : BleNotifyResponse {
        override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
            if(service == mService && character == mCharacterRead)               //有数据发送回来，只取需要的
            {
                // Handling is posted to the UI thread. The parsed pieces are sent as
                // BROADCAST_RESULT_DATA_BLE tagged with the current MAC, which the receiver below
                // uses to find the bound door.
                runOnUiThread {
                    var str = ByteUtils.byteToString(value).toLowerCase()
                    Log.e("BlueDeviceListActivity","接收蓝牙数据:"+str+"，Length："+str.length)
                    // The text is cut into two-character pieces and each one is broadcast on its
                    // own, in order. For example "a1b2c" sends "a1" and then "b2", and the odd
                    // trailing "c" is dropped.
                    while(str.length >= 2)
                    {
                        var strItem = str.substring(0,2)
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
                runOnUiThread {
                    var str = value.toString(Charsets.UTF_8)
                    Log.e("BlueDeviceListActivity","接收修改密码的回复:"+str+"，Length："+str.length)
                    // The reply is matched by substring. Any reply containing neither "OK" nor
                    // "CMD ERR" leaves the loading dialog open.
                    if(str.indexOf("OK")>=0)
                    {
                        showToast(getString(R.string.caozuo_chenggong))
                        loadingDialog.dismissAndTime()
                        val tvValue0 = view2.findViewById<TextView>(R.id.tvValue0)
                        tvValue0.setText(strBLENewCtrPwd)
                        // The door number is the last character of the key, so "STR_DOOR_BIND3"
                        // gives "3" and the password is saved under "STR_DOOR_PWD3". This only
                        // works while door numbers are one digit.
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
        override fun onResponse(code: Int) {
            if(code == Code.REQUEST_SUCCESS)
            {
                // INotification tells which notify registration this response belongs to. Value 1
                // moves on to the password check, and value 16 finishes binding.
                if(INotification == 1)
                {
                    Log.e("BlueDeviceListActivity","修改密码的广播，注册成功！")
                    // The stored password is looked up for the door being bound, not the one
                    // currently selected.
                    val strKeyNumber = strWillBindNumber.substring(strWillBindNumber.length-1)
                    val strFLGkey = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_PWD" + strKeyNumber)
                    checkBleCtrPwd(strFLGkey)
                }
                else if(INotification == 16)
                {
                    Log.e("BlueDeviceListActivity","接收透传数据的广播，注册成功！")
                    loadingDialog.dismiss()
                    blNowBLEConnectState = true
                    // Resetting to 0 stops a later success response from running the binding steps
                    // again.
                    INotification = 0
                    // mService and mCharacterWrite must already be set before notify succeeds, or
                    // the !! operators throw.
                    SendDataHelperDoor.sharedInstance(activityContext).initBLEServiceInfo(mService!!, mCharacterWrite!!,strNowBLEDeviceMAC)
                    // Any door already bound to this MAC is cleared first, so one MAC is bound to
                    // at most one door. If that door is strWillBindNumber itself, it is bound
                    // again on the next lines.
                    val oldDeviceID = getBindDoorNumberByDeviceID(strNowBLEDeviceMAC)           //找出原先是否绑定了该MAC
                    if(!oldDeviceID.equals(""))
                    {
                        bindHashMap[oldDeviceID] = ""
                        DemoApplication.getInstance().saveStringValueBySharedPreferences(oldDeviceID, "")
                    }
                    bindHashMap[strWillBindNumber] = strNowBLEDeviceMAC
                    changeSelectNumber(strWillBindNumber)
                    DemoApplication.getInstance().saveStringValueBySharedPreferences(strWillBindNumber, strNowBLEDeviceMAC)
                    val strKeyNumber = strNowCtrDoorNumber.substring(strNowCtrDoorNumber.length - 1)        //当前门锁的ID
                    val curPwd = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_PWD" + strKeyNumber)           //密码，可能未绑定过该门锁(设备+窗口)
                    val tvValue0 = view2.findViewById<TextView>(R.id.tvValue0)
                    tvValue0.setText(curPwd)
                    showToast(getString(R.string.lianjie_chenggong))

                }
            }
            else
            {
                Log.e("BlueDeviceListActivity","接收广播开启失败！code："+Code.toString(code))
                showToast(getString(R.string.guangbo_shibai)+",code："+Code.toString(code))
                loadingDialog.dismiss()
                // If notify cannot be enabled, the device is disconnected instead of being left
                // connected and unusable.
                ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            }

        }
    }
    //供连接WIFI设备
    private var strWifiBindMac = ""                     //WIFI设备中绑定的蓝牙mac地址
    var wifiDeviceList = ArrayList<DeviceInfoBean>()

    //控制和设置页面切换时，更新标签的颜色
    private val pageChange =object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(p0: Int) {
            findViewById<TextView>(R.id.tvControl).setTextColor(resources.getColor(R.color.color_hui_hei))
            findViewById<TextView>(R.id.tvControl).setBackgroundResource(R.color.color_hui)
            findViewById<TextView>(R.id.tvSet).setTextColor(resources.getColor(R.color.color_hui_hei))
            findViewById<TextView>(R.id.tvSet).setBackgroundResource(R.color.color_hui)
            // Page 0 is the control tab and any other page highlights the settings tab. Both are
            // reset to the grey style first.
            if(p0 == 0) {
                findViewById<TextView>(R.id.tvControl).setTextColor(resources.getColor(R.color.color_white))
                findViewById<TextView>(R.id.tvControl).setBackgroundResource(R.color.color_wifi_orange)
            }else {
                findViewById<TextView>(R.id.tvSet).setTextColor(resources.getColor(R.color.color_white))
                findViewById<TextView>(R.id.tvSet).setBackgroundResource(R.color.color_wifi_orange)
            }
        }
        override fun onPageScrollStateChanged(p0: Int) {
        }
        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
        }
    }

    //选择对应的门号，进行控制,记录在strNowCtrDoorNumber中
    private val checkDoorByNumber = object : View.OnClickListener {
        override fun onClick(v: View?) {
            view1.findViewById<TextView>(R.id.tvDoor1).setBackgroundResource(R.drawable.select_door_bg_no)
            view1.findViewById<TextView>(R.id.tvDoor2).setBackgroundResource(R.drawable.select_door_bg_no)
            view1.findViewById<TextView>(R.id.tvDoor3).setBackgroundResource(R.drawable.select_door_bg_no)
            view1.findViewById<TextView>(R.id.tvDoor4).setBackgroundResource(R.drawable.select_door_bg_no)

            // This assumes the click came from a TextView. A null or other view throws here.
            val view = (v)as TextView
            view.setBackgroundResource(R.drawable.select_door_bg)

            //切换门锁之后，首先进行重连
            when(view.id)
            {
                // An id outside the four doors leaves strNowCtrDoorNumber unchanged.
                R.id.tvDoor1 ->strNowCtrDoorNumber = "STR_DOOR_BIND1"
                R.id.tvDoor2 ->strNowCtrDoorNumber = "STR_DOOR_BIND2"
                R.id.tvDoor3 ->strNowCtrDoorNumber = "STR_DOOR_BIND3"
                R.id.tvDoor4 ->strNowCtrDoorNumber = "STR_DOOR_BIND4"
            }

            if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))              //蓝牙控制的模式
            {
                val strWillDeviceBleMac =  DemoApplication.getInstance().getStringValueBySharedPreferences(strNowCtrDoorNumber)
                // If the door's bound MAC is already the connected one, nothing needs to happen.
                // The empty check keeps "no binding" and "no connection" from counting as a match.
                if(strWillDeviceBleMac.equals(strNowBLEDeviceMAC) && !strWillDeviceBleMac.equals(""))
                    return
                //本次操作的基础蓝牙和之前的一样，确认连接的就是本次的设备
                //取消上次设备的自动重连，并进行断开
                handler1.removeCallbacks(ReConnectRunable)             //取消延时，防止出现后续连接
                isAutoReConnect = false
                if(!strNowBLEDeviceMAC.equals(""))
                {
                    ClientManager.getClient().unregisterConnectStatusListener(strNowBLEDeviceMAC, mConnectStatusListener)
                    ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
                    SendDataHelperDoor.sharedInstance(activityContext).setStrDeviceID("")
                    strNowBLEDeviceMAC = ""
                }
                //对于本门锁，需要绑定/切换新的蓝牙
                strWillBindNumber = strNowCtrDoorNumber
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
        override fun onDeviceFounded(device: SearchResult) {
            BluetoothLog.e("BLEDeviceListActivity.onDeviceFounded "+device.device.name+","+device.device.address)
            var name = device.name

            // Only devices whose name contains "bdb_ble" are offered.
            if(name.indexOf("bdb_ble") < 0)
            {
                return
            }
            //判断蓝牙MAC是否保存在本界面。保存则不进行显示
            for(iot in bindHashMap.keys)
            {
                if(bindHashMap[iot].equals(device.address,true))
                    return                   //MAC完全等同，则不存在
            }
            scanBLEWindowDialog.addSearchDev(device)
        }
        override fun onSearchCanceled() {
            loadingDialog.dismiss()
        }
        override fun onSearchStopped() {
            loadingDialog.dismiss()
            //延时一秒，再次进行查询
            Timer().schedule(object : TimerTask() {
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
        override fun onLongClick(v: View?): Boolean {
            var key = ""
            when(v?.id)
            {
                R.id.tvDoor1 -> key = "STR_DOOR_BIND1"
                R.id.tvDoor2 -> key = "STR_DOOR_BIND2"
                R.id.tvDoor3 -> key = "STR_DOOR_BIND3"
                R.id.tvDoor4 -> key = "STR_DOOR_BIND4"
            }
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

            // Returning true consumes the long click, so the door's normal click does not also
            // fire.
            return true
        }
    }
    //连击的次数、记录和时长
    private var COUNTS = 4
    /**
     * The array size is fixed from COUNTS when the field is created.
     */
    private var mHits = LongArray(COUNTS)
    private val DURATION = (1500).toLong()

    //修改蓝牙开锁的密码，写入特征的回调
    private val mWritePwdRsp = BleWriteResponse { code ->
        if (code == Code.REQUEST_SUCCESS) {
            Log.e("MainCtrActivity","BLE,修改密码，发送成功！")
        }
        else
        {
            loadingDialog.dismiss()
            showToast("send error,code："+Code.toString(code))
            Log.e("MainCtrAcitivty","BLE,修改密码，发送失败！code："+Code.toString(code))
        }
    }

    //设备的定时器，轮询
    var timerAutoOpen : Timer = Timer()
    //轮询支持的设备IOT信息
    var iPeriod = (1000*3).toLong()             //轮询间隔

    //此时要发送的密码
    var strBLENewCtrPwd = ""


 /******************************************************************************
  ********************************通知广播的的方法********************************
  *******************************************************************************/
    //获取对应的门锁广播内容进行处理

    val broadcastReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // A null intent or action throws here.
            val action = p1!!.action!!
            if(action.equals("BROADCAST_DEVICE_STATUS"))
            {
                val mDeviceID = p1.getStringExtra("DEVICE_ID")
                val INT_BROADCAST_DEVICEID_STATUS = p1.getIntExtra("BROADCAST_DEVICE_STATUS",0)
                //更新数组里的设备情况
                for(item in wifiDeviceList)
                {
                    if(item.getIotId().equals(mDeviceID))
                    {
                        item.setStatus(INT_BROADCAST_DEVICEID_STATUS)
                        break
                    }
                }
            }
            else if(action.equals("BROADCAST_DEVICE_STATUS_UNBIND"))    //指定设备被解绑
            {
                val mDeviceID = p1.getStringExtra("DEVICE_ID")
                //在通知列表中调用一次清除方法
                for(item in wifiDeviceList)
                {
                    if(item.getIotId().equals(mDeviceID))
                    {
                        // The loop breaks right after removing an element, so the for-each never
                        // steps past a structural change to wifiDeviceList.
                        wifiDeviceList.remove(item)

                        //在界面中调用一次解绑
                        DemoApplication.getInstance().saveStringValueBySharedPreferences(mDeviceID,"")
                        //在本界面调用一次解绑，需要更新外部2个列表和本地本次缓存
                        iotAndMacHashMap[mDeviceID] = ""
                        //迭代来删除。获取对应的门锁名称后进行删除
                        for(deviceID in bindHashMap.keys)
                        {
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
                val strDevice = p1.getStringExtra("DEVICE_ID")
                val strData = p1.getStringExtra("BROADCAST_RESULT_DATA")
                if(DemoApplication.getInstance().strNowCtrType.equals("WIFI_CTR"))
                {
                    val doorName = getBindDoorNumberByDeviceID(strDevice)
                    if (doorName.equals(""))
                        return
                    // A reply counts as confirmation only while the loading dialog is showing and
                    // a command is pending. Clearing strNowSendData and stopping the sender keeps
                    // a later reply from recording the same command again.
                    if(loadingDialog.isShowing && !strNowSendData.equals(""))   //如果当前发送数据通道不为空则进行确认
                    {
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
                val strDevice = p1.getStringExtra("DEVICE_ID")
                val strData = p1.getStringExtra("BROADCAST_RESULT_DATA")
                if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))
                {
                    val doorName = getBindDoorNumberByDeviceID(strDevice)
                    if (doorName.equals(""))
                        return
                    if(loadingDialog.isShowing && !strNowSendData.equals(""))
                    {
                        // The command "17" is confirmed but not written to the history.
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
                findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                listByAccount()
            }
            else if(action.equals("SCAN")){
                val strContent = p1.getStringExtra("SCAN")
                if(DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR"))
                {
                    // The shared password is cleared first so an invalid scan leaves no earlier
                    // value behind.
                    strShareBleCtrPwd = ""
                    val sp = strContent.split("&")
                    // A BLE code must split on "&" into exactly three parts, with "BLE" first. The
                    // third part is kept as the shared password.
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
                    // A WIFI code only needs to contain "WIFI" somewhere and have at least four
                    // "&" parts. Parts 1 to 3 are used and any extra parts are ignored.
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

    var strNowSendData = ""
    private var strNowSendData = ""                             //非空字符串是指条当前有数据要发
    //BLE界面
    private var strShareBleCtrPwd = ""

    //wifi界面的分享列表
    private var sureShareList = ArrayList<ShareNoticeInfoCache.DataBean>()
}
