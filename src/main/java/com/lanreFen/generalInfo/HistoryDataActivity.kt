/*
 * Shows a device's stored history of generation and consumption as one 12-month chart and two
 * 31-day charts, fetching the data through a chain of read commands. onCreate builds the timeout
 * dialog, labels the chart axes in initUI, registers for EventBus messages and broadcasts, and
 * sends the first query. Each EventBus reply with code 10 for the controlled device
 * (SendDataHelper.NowCtrID) is routed by iMoveLocation. Some values only send the next query,
 * others draw a chart from the DeviceState held by DataAnalysisHelper, and the last one stops
 * sending. Broadcasts close the screen on disconnect or offer a resend on timeout, which restarts
 * the chain from its first query.
 */
package com.lanreFen.generalInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.lanreFen.BaseActivity
import com.lanreFen.data.BaseVolume
import com.lanreFen.data.CmdDataType
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.DeviceState
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import com.lanreFen.myView.AreaAddWindowHint

import kotlinx.android.synthetic.main.activity_history_data.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryDataActivity : BaseActivity() {

    //刷新对话框
    lateinit var refreshDialog: AreaAddWindowHint

    /**
     * Listener for the timeout dialog. Cancelling leaves the screen. The confirm path
     * (refreshListener, whose text argument is ignored) resends the monthly generation query,
     * which restarts the whole reply chain in onGetMessageByEventBus from its first step.
     */
    val refreshDialogListener:AreaAddWindowHint.PeriodListener = object :AreaAddWindowHint.PeriodListener{
        override fun cancelListener() {
            this@HistoryDataActivity.finish()
        }

        override fun refreshListener(str: String?) {
            val cmdStr = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryYueFa)
            SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(cmdStr)
        }
    }

    //接收自定义广播
    val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only the disconnect and close-view branches are filtered by DEVICE_ID matching the
        // controlled device; the timeout branch further down runs for a broadcast from any device.
        // A missing DEVICE_ID gives null, which does not match unless NowCtrID is also null.
        override fun onReceive(context: Context, intent: Intent) {
            val strDeviceID: String? = intent.getStringExtra("DEVICE_ID")
            if (strDeviceID.equals(SendDataHelper.NowCtrID)) {
                //蓝牙断开提示对话框
                if (intent.action == "BROADCAST_BLE_STATUS") {
                    // The status extra defaults to false, so a status broadcast without it is
                    // treated as a disconnect.
                    val isConnect = intent.getBooleanExtra("BROADCAST_BLE_STATUS", false)
                    if (!isConnect) {
                        // Both dialog buttons do the same thing: they broadcast
                        // BROADCAST_CLOSE_VIEW with this device's ID. This same receiver picks
                        // that broadcast up in the branch below and finishes the activity.
                        val dialog = BlueWindowHint(this@HistoryDataActivity.mContext,
                                R.style.dialog_style, getString(R.string.system_hint),
                                object : BlueWindowHint.PeriodListener {
                                    /**
                                     * 按下取消按钮触发的事件
                                     */
                                    override fun cancelListener() {
                                        this@HistoryDataActivity.mContext
                                                ?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID",strDeviceID))
                                    }
                                    /**
                                     * 按下确定按钮触发的事件
                                     */
                                    override fun confirmListener() {
                                        this@HistoryDataActivity.mContext
                                                ?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID",strDeviceID))
                                    }
                                }, getString(R.string.lianjie_duankai),true)
                        dialog.show()
                    }
                } else if (intent.action == "BROADCAST_CLOSE_VIEW") {
                    this@HistoryDataActivity.finish()
                }
            }
            // refreshDialog is lateinit. onCreate sets it before the receiver is registered, so it
            // exists here. The isShowing check keeps a repeated timeout from calling show again
            // while the dialog is already up.
            if (intent.action == "COMMAND_SEND_TIMEOUT") {
                //蓝牙请求超时提示
                if (!this@HistoryDataActivity.refreshDialog.isShowing) {
                    //显示超时提示框
                    this@HistoryDataActivity.refreshDialog.show()
                }
            }
        }
    }
    /**
     * 更新UI
     */
    private fun initUI() {

        // The daily generation and daily consumption views open the list screen with no extras.
        viewFaData.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@HistoryDataActivity.mContext, HistoryDataListActivity().javaClass))
            }
        })

        viewYongData.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@HistoryDataActivity.mContext, HistoryDataListActivity().javaClass))
            }
        })

        // Only the monthly view passes isMonth=true to the list screen.
        viewYearData.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@HistoryDataActivity.mContext, HistoryDataListActivity().javaClass)
                        .putExtra("isMonth",true)
                )
            }
        })


        imgBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        // A manual refresh only resends the first query of the chain; each later query is sent
        // from onGetMessageByEventBus as its predecessor's reply arrives.
        imgRefresh.setOnClickListener(object :  View.OnClickListener{
            override fun onClick(v: View) {
                val cmdStr = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryYueFa)
                SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(cmdStr)
            }
        })
        // Each of the three bottom rows contains labels with the same IDs tvD1 onward, so every
        // lookup is scoped to its own row container. List order follows the label numbers: 1 to 12
        // for months, and 1 to 31 for both daily rows.
        var tvYearList = ArrayList<TextView>()
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD1))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD2))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD3))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD4))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD5))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD6))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD7))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD8))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD9))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD10))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD11))
        tvYearList.add(ll_bottomYear.findViewById<TextView>(R.id.tvD12))

        var tvFaList = ArrayList<TextView>()
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD1))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD2))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD3))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD4))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD5))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD6))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD7))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD8))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD9))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD10))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD11))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD12))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD13))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD14))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD15))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD16))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD17))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD18))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD19))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD20))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD21))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD22))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD23))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD24))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD25))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD26))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD27))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD28))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD29))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD30))
        tvFaList.add(ll_bottomFa.findViewById<TextView>(R.id.tvD31))

        var tvYongList = ArrayList<TextView>()
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD1))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD2))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD3))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD4))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD5))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD6))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD7))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD8))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD9))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD10))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD11))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD12))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD13))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD14))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD15))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD16))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD17))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD18))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD19))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD20))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD21))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD22))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD23))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD24))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD25))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD26))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD27))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD28))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD29))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD30))
        tvYongList.add(ll_bottomYong.findViewById<TextView>(R.id.tvD31))

        var tempTv:TextView

        // Index i runs 0..30 and passes offset i-30, so index 0 gets offset -30 and index 30 gets
        // offset 0. The date string is also stored at strDayList[i] in the shared DeviceState, in
        // the same order as the labels. The label shows the third dash-separated part as an
        // integer, so a part of "07" shows as "7".
        for (i in 0..30){
            var strDate = BaseVolume.getOldDateByDayMonth(true, (i-30))
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,this@HistoryDataActivity.mContext).strDayList[i] = strDate

            tempTv = tvFaList[i]
            tempTv.setText(strDate.split("-")[2].toInt().toString()+"")

            tempTv = tvYongList[i]
            tempTv.setText(strDate.split("-")[2].toInt().toString()+"")
        }

        // Month offsets run -11..0 in the same way. substring drops the last three characters, the
        // day part, before the value is stored in strMonthList. The label shows the second
        // dash-separated part as an integer, so "03" becomes "3".
        for (i in 0..11){
            var strDate = BaseVolume.getOldDateByDayMonth(false, (i-11))
            val strMonth = strDate.substring(0, strDate.length-3)  //去除 日的数据
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,this@HistoryDataActivity.mContext).strMonthList[i] = strMonth

            tempTv = tvYearList[i]
            tempTv.setText(strDate.split("-")[1].toInt().toString()+"")
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is created before initUI and before the receiver is registered, because the
        // timeout branch reads it. EventBus is registered before the first send, so the subscriber
        // is in place when replies come back.
        setContentView(R.layout.activity_history_data)

        this.refreshDialog = AreaAddWindowHint(this@HistoryDataActivity, R.style.ASlideDialog, getString(R.string.system_hint), this.refreshDialogListener, getString(R.string.chongxin_huoqu))
        refreshDialog.setConfirmText(getString(R.string.shi))
        refreshDialog.setCancelText(getString(R.string.fou))
        initUI()

        EventBus.getDefault().register(this)

        //注册广播
        var ifilter =IntentFilter()
        ifilter.addAction("COMMAND_SEND_TIMEOUT")

        ifilter.addAction("BROADCAST_BLE_STATUS")
        //添加用户手动关闭页面广播
        ifilter.addAction("BROADCAST_CLOSE_VIEW")

        this@HistoryDataActivity.registerReceiver(this.mBroadcastReceiver,ifilter)

        // initEleData runs on this device's shared state before the first query of the chain is
        // sent.
        DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,this@HistoryDataActivity.mContext).initEleData()
        //获取各月发电量数据
        var  sendCommand=CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryYueFa)
        SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(sendCommand)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both registrations made in onCreate are undone here. Otherwise broadcasts and events
        // would keep reaching a destroyed activity.
        this@HistoryDataActivity.unregisterReceiver(this.mBroadcastReceiver)

        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it updates views. Messages for other devices, and codes
     * other than 10, are ignored. The branches form the request chain: 1 asks for monthly
     * consumption; 25 draws the 12-month chart and asks for 30-day generation; 49 asks for 31-day
     * generation; 109 draws daily generation and asks for 30-day consumption; 111 asks for 31-day
     * consumption; 171 draws daily consumption and stops sending. Any other value does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(message: MessageInfo) {
        if (message.strDeviceID == SendDataHelper.NowCtrID) {
            var deviceState:DeviceState
            if (message.iCode == 10){//接收到数据
                deviceState= DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,this@HistoryDataActivity.mContext)
                if (message.iMoveLocation==1){
                    //获取各月用电量数据
                    var  sendCommand=CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryYueYong)
                    SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(sendCommand)
                }else if (message.iMoveLocation==25){
                    var max_Fa = deviceState.maxValue_12_Fa
                    var max_Yong = deviceState.maxValue_12_Yong

                    // Both monthly series are scaled by the larger of the two maxima, so
                    // generation and consumption bars share one scale. For example, maxima of 800
                    // and 1200 give 1200 for both.
                    if (max_Fa < max_Yong) {
                        max_Fa = max_Yong
                    }

                    var faList = LongArray(12)
                    for (index in 0 until 12){
                        faList[index] = 0
                    }
                    // Stored values are reversed: faList[0] takes Value_12_Fa[11] and faList[11]
                    // takes Value_12_Fa[0], so the last stored entry is drawn first. yongList
                    // below is reversed the same way.
                    for (i in 0..11) {
                        faList[i] = deviceState.Value_12_Fa[11 - i]
                    }

                    var yongList = LongArray(12)
                    for (index in 0..11){
                        yongList[index] = deviceState.Value_12_Yong[11 - index]
                    }
                    //显示12个月发电、用电量
                    viewYearData.start(false,faList,yongList,max_Fa)

                    //获取30天发电量数据
                    var  sendCommand=CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryDayFa_30)
                    SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(sendCommand)
                }else if (message.iMoveLocation==49){
                    //获取31天发电量数据
                    var  sendCommand=CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryDayFa_31)
                    SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(sendCommand)
                }else if(message.iMoveLocation==109){//接收到上个月发电数量数据
                    // The sum covers all 31 stored values. It is divided by 31 and then by 1000,
                    // and printed with three decimals, so a sum of 62000 shows "2.000". The chart
                    // gets the values reversed, with lst_Fa[0] taken from Value_31_Fa[30].
                    var sum = 0F
                    var lst_Fa = LongArray(31)
                    for (index in 0 until 31) {
                        sum += deviceState.Value_31_Fa[index]
                        lst_Fa[index] = deviceState.Value_31_Fa[30 - index]
                    }
                    tvDayJunFa.setText(getString(R.string.rijun_fadian) + String.format("%.3f", sum / 31 / 1000) + "KWH")
                    // The daily chart uses its own 31-day maximum rather than a value shared with
                    // consumption. Its first start argument is false here and true for the
                    // consumption chart below.
                    viewFaData.start(false,lst_Fa,deviceState.maxValue_31_Fa)
                    //获取30天用电量数据
                    var  sendCommand=CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryDayYong_30)
                    SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(sendCommand)
                }
                else if(message.iMoveLocation==111){
                    //获取31天用电量数据
                    var  sendCommand=CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryDayYong_31)
                    SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StartSendData(sendCommand)
                }
                else if(message.iMoveLocation==171){//接收用电量数据
                    // Same averaging and reversal as the generation branch, applied to
                    // Value_31_Yong; for example, lst_Yong[0] is taken from Value_31_Yong[30].
                    var sum = 0F
                    var lst_Yong = LongArray(31)
                    for (index in 0 until 31) {
                        sum += deviceState.Value_31_Yong[index]
                        lst_Yong[index] = deviceState.Value_31_Yong[30 - index]
                    }
                    tvDayJunYong.setText(getString(R.string.rijun_yongdian) + String.format("%.3f", sum / 31 / 1000) + "KWH")

                    viewYongData.start(true,lst_Yong,deviceState.maxValue_31_Yong)

                    // Nothing follows this step, so the helper is told to stop. A refresh from the
                    // button or the timeout dialog starts the chain again from the monthly
                    // generation query.
                    SendDataHelper.sharedInstance(this@HistoryDataActivity.mContext).StopSend()
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
    }
}
