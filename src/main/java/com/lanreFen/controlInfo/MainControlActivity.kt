/*
 * Shows the live state of the currently selected controller (battery capacity, solar, charge and
 * load readings) and keeps it fresh through a chain of read commands sent with the shared
 * SendDataHelper. onResume registers on EventBus and simulates a refresh tap, which sends a
 * charge-status read. Each MessageInfo reply for the current controller ID updates some views and
 * sends the next read: 0 leads to the log read, 2 to battery parameters, and 1 to parameters. Code
 * 4 ends the chain and schedules a new round after 1 s over BLE or 3 s otherwise. Disconnect
 * notices from EventBus or a broadcast open a dialog that leads out of the screen.
 */
package com.lanreFen.controlInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.lanreFen.BaseActivity
import com.lanreFen.data.CmdDataType
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.MessageWrap
import com.lanreFen.data.SendDataHelper
import com.lanreFen.generalInfo.HistoryDataActivity

import kotlinx.android.synthetic.main.activity_main_control.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainControlActivity : BaseActivity(), View.OnClickListener{

    /**
     * True from the start of a read round (refresh tap or timer) until the code 4 reply; while it
     * is false, MessageInfo replies are ignored.
     */
    var isReadInfo = false
    /** 动画对象 */
    lateinit var animationCell: AnimationDrawable
    /**
     * Passed to every StartSendData call of the current round: true when the user taps refresh,
     * false when the timer starts the round.
     */
    var isShowLoading = true

    /**
     * Sends every clickable view to onClick; it must run after setContentView, because the
     * synthetic view properties read the inflated layout.
     */
    private fun initUI(){
        imgBack.setOnClickListener(this)
        imgRefresh.setOnClickListener(this)
        llSunInfo.setOnClickListener(this)
        llDianChiInfo.setOnClickListener(this)
        llFuZaiInfo.setOnClickListener(this)
        imgHistory.setOnClickListener(this)
        imgSet.setOnClickListener(this)
        imgTongYong.setOnClickListener(this)
    }

    /** 刷新页面 */
    private fun updateViewByData() {
        // Reads the cached state of the current controller; it is called only after the code 0
        // reply has arrived.
        val infoModel = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, activityContext)

            circle_progress_bar.setValue(infoModel.batCap)

            // The animation comes from the ImageView background on the first update; onDestroy
            // checks the same flag before stopping it.
            if (!this@MainControlActivity::animationCell.isInitialized) {
                val imgCellAnimation: ImageView = findViewById(R.id.imgCellAnimation)
                animationCell = (imgCellAnimation.background as AnimationDrawable)
            }
            // Mode 0 shows standby, with the animation stopped on a still frame picked by
            // capacity; any other mode shows charging and runs the animation.
            if (infoModel.mode == 0) {
                tvState001.setText(getString(R.string.dai_ji))
                imgCellSun.setImageResource(R.drawable.list_icon_wutaiyang_nor)
                imgCellRight.setImageResource(R.drawable.list_icon_chuanshu_nor)

                animationCell.stop()
                // 按电量选择电池动画的帧
                when {
                    // For example, batCap 35 falls in 21..40 and shows frame 1; 80 shows frame 3
                    // and 81 shows frame 4.
                    infoModel.batCap <= 20 -> {
                        animationCell.selectDrawable(0)
                    }
                    infoModel.batCap in 21..40 -> {
                        animationCell.selectDrawable(1)
                    }
                    infoModel.batCap in 41..60 -> {
                        animationCell.selectDrawable(2)
                    }
                    infoModel.batCap in 61..80 -> {
                        animationCell.selectDrawable(3)
                    }
                    infoModel.batCap > 80 -> {
                        animationCell.selectDrawable(4)
                    }
                }
            } else {
                tvState001.setText(getString(R.string.chong_dian))
                imgCellSun.setImageResource(R.drawable.list_icon_youtaiyang_sel)
                imgCellRight.setImageResource(R.drawable.list_icon_chuanshu_sel)

                animationCell.start()
            }

            //电池采集信息
            tv002.setText("${infoModel.pvV}V")
            // The value is truncated to an Int after the division, so a chgP of 97 shows "100W"
            // and a chgP of 50 shows "51W" (51.5 truncated).
            tv00897.setText((infoModel.chgP / 0.97f).toInt().toString() + "W")
            tv003.setText("${infoModel.batV}V")
            tv004.setText("${infoModel.chgCurr}A")
            tv008.setText("${infoModel.chgP}W")
            tv006.setText("${infoModel.loadV}V")
            tv007.setText("${infoModel.loadC}A")
    }

    //接收蓝牙状态数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageWrap: MessageWrap) {
        // This acts only when the wrap is for the current controller and reports no connection;
        // both dialog buttons leave the screen through onBackPressed.
        if (messageWrap.msgCode.equals(SendDataHelper.NowCtrID)&&!messageWrap.blState)
            BlueWindowHint(activityContext, R.style.dialog_style, getString(R.string.system_hint), object : BlueWindowHint.PeriodListener{
                override fun confirmListener() {
                    onBackPressed()
                }

                override fun cancelListener() {
                    onBackPressed()
                }

            }, getString(R.string.lianjie_duankai), true).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.smart.liangdoor.R.id.imgBack -> {
                finish()
            }
            // This is also the entry point that onResume triggers; it starts a new read round with
            // loading shown, beginning with the charge-status read.
            com.smart.liangdoor.R.id.imgRefresh -> {
                isReadInfo = true
                isShowLoading = true
                val infoData = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_ChgSts)
                val sendHelper: SendDataHelper =SendDataHelper.sharedInstance(activityContext)

                sendHelper.StartSendData(infoData,isShowLoading)
            }
            com.smart.liangdoor.R.id.llSunInfo -> {
                // The info, settings and general entries all open the same activity and differ
                // only in the "page" extra (0 to 4).
                startActivity(Intent(activityContext, MainFragmentActivity()::class.java).putExtra("page", 0))
            }
            com.smart.liangdoor.R.id.llDianChiInfo ->{
                startActivity(Intent(activityContext, MainFragmentActivity()::class.java).putExtra("page", 1))
            }
            com.smart.liangdoor.R.id.llFuZaiInfo ->{
                startActivity(Intent(activityContext, MainFragmentActivity()::class.java).putExtra("page", 2))
            }
            com.smart.liangdoor.R.id.imgHistory ->{
                startActivity(Intent(activityContext, HistoryDataActivity()::class.java))
            }
            com.smart.liangdoor.R.id.imgSet ->{
                startActivity(Intent(activityContext, MainFragmentActivity()::class.java).putExtra("page", 3))
            }
            com.smart.liangdoor.R.id.imgTongYong ->{
                startActivity(Intent(activityContext, MainFragmentActivity()::class.java).putExtra("page", 4))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_control)
        initUI()
        // The receiver lives from onCreate to onDestroy, so it still gets broadcasts while the
        // screen is paused, unlike the EventBus handlers.
        val filter =  IntentFilter()
        filter.addAction("BROADCAST_BLE_STATUS")
        filter.addAction("BROADCAST_CLOSE_VIEW")
        registerReceiver(mBroadcastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(mBroadcastReceiver)
        if (this@MainControlActivity::animationCell.isInitialized){
            animationCell.stop()
        }

        // Stops any sending still in progress; for BLE_CTR it also drops the connect listener and
        // disconnects the device at the helper's bleDevice address.
        SendDataHelper.sharedInstance(activityContext).StopSend()

        if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR"){
            ClientManager.getClient().unregisterConnectStatusListener(SendDataHelper.sharedInstance(activityContext).bleDevice?.address,null)
            ClientManager.getClient().disconnect(SendDataHelper.sharedInstance(activityContext).bleDevice?.address)
        }

    }

    private val mBroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            val strDeviceID:String? =intent.getStringExtra("DEVICE_ID")
            // Broadcasts for other device IDs are ignored.
            if (strDeviceID.equals(SendDataHelper.NowCtrID)){

                if (intent.action == "BROADCAST_BLE_STATUS"){

                    // Treats a missing status extra as disconnected.
                    val isConnected:Boolean =intent.getBooleanExtra("BROADCAST_BLE_STATUS",false)
                    if (!isConnected)
                        BlueWindowHint(activityContext, R.style.dialog_style, getString(R.string.system_hint), object : BlueWindowHint.PeriodListener{
                            override fun confirmListener() {
                                // Both buttons broadcast BROADCAST_CLOSE_VIEW with the same device
                                // ID; this receiver picks it up and finishes the activity, as does
                                // any other receiver registered for it.
                                activityContext?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID",strDeviceID))

                            }

                            override fun cancelListener() {
                                activityContext?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID",strDeviceID))

                            }

                        }, getString(R.string.lianjie_duankai), true).show()
                }else if (intent.action == "BROADCAST_CLOSE_VIEW"){
                    finish()
                }
            }

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo: MessageInfo) {

        // Each reply handled here sends the next read, so the round runs 0 → 2 → 1 → 4 in the
        // order the replies come back; a reply with another code, or one that arrives while
        // isReadInfo is false, leaves the chain stopped.
        if (messageInfo.strDeviceID.equals(SendDataHelper.NowCtrID)&&isReadInfo){
            if (messageInfo.iCode == 0) {//电池基础数据
                updateViewByData()

                val infoData = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_Log)
                val sendHelper: SendDataHelper =SendDataHelper.sharedInstance(activityContext)
                sendHelper.StartSendData(infoData,isShowLoading)
            }else if (messageInfo.iCode == 2){//电池电量信息
                val infoModel = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, activityContext)
                    // Divides by 1000 and keeps one decimal, so a totalEng of 12345 shows
                    // "12.3kwh".
                    tv209.setText(String.format("%.1f", infoModel.totalEng / 1000.0f) + "kwh")
                    tv212.setText(String.format("%.1f", infoModel.loadTotalEng / 1000.0f) + "kwh")

                val infoData = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_BatParam)
                val sendHelper: SendDataHelper =SendDataHelper.sharedInstance(activityContext)
                sendHelper.StartSendData(infoData,isShowLoading)
            }else if (messageInfo.iCode == 1){//负载基础信息
                val infoModel = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, activityContext)
                    // The safe call means a missing circle_progress_bar1 is skipped rather than
                    // throwing.
                    circle_progress_bar1?.setValue(infoModel.loadUseSel)

                val infoData = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_parameters)
                val sendHelper: SendDataHelper =SendDataHelper.sharedInstance(activityContext)
                sendHelper.StartSendData(infoData,isShowLoading)

            }else if (messageInfo.iCode == 4){//负载启用状态
                //停止刷新工作
                isReadInfo = false
                // Uses the application instance to get the shared helper, where the other calls
                // pass activityContext.
                SendDataHelper.sharedInstance(DemoApplication.getInstance()).StopSend()

                val infoModel = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, activityContext)
                    // A loadSts of 0 shows the plain load icon; any other value shows the "true"
                    // icon.
                    if (infoModel.loadSts == 0){
                        imgCellIcon1.setImageResource(R.drawable.list_icon_fuzai)
                    }else{
                        imgCellIcon1.setImageResource(R.drawable.list_icon_fuzai_true)
                    }

                //刷新数据
                if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR")
                    // Posts the next round on the handler; onPause removes it, so polling runs
                    // only while the screen is in the foreground.
                    handler.postDelayed(refreshRunable,iRefreshTimeByBLE)
                else
                    handler.postDelayed(refreshRunable,iRefreshTimeByWIFI)
            }
        }
    }

    /**
     * Delays in milliseconds between the end of one read round and the start of the next.
     */
    private val iRefreshTimeByBLE:Long = 1000
    private val iRefreshTimeByWIFI:Long = 3000

    /**
     * Starts a round the same way as the refresh tap, but with loading hidden so timed refreshes
     * do not show it.
     */
    var refreshRunable:Runnable = Runnable {
        Log.e("MainFragmentActivity","定时刷新数据！！！")

        isReadInfo = true
        isShowLoading = false
        val infoData = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_ChgSts)
        val sendHelper: SendDataHelper =SendDataHelper.sharedInstance(activityContext)
        sendHelper.StartSendData(infoData,isShowLoading)
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending round and stops receiving replies; onResume then re-registers and
        // starts a fresh round with a simulated refresh tap.
        handler.removeCallbacks(refreshRunable)
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // Sends the first read through the refresh handler, after registration, so the first reply
        // cannot be missed.
        imgRefresh.performClick()
    }
}
