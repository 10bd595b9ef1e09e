/*
 * Runs a per-device tool screen for the controller whose ID is SendDataHelper.NowCtrID. It
 * computes a result from two entered numbers and the device's battery data, stores a default unit
 * price, and sends a capacity and address setting. Device state comes from DataAnalysisHelper and
 * commands go out through SendDataHelper. Replies arrive as EventBus events and are acted on only
 * when they carry the current device ID. A broadcast receiver watches the link state: a lost link
 * opens a dialog whose buttons broadcast a close request, and the same receiver answers that
 * request by finishing. The receiver and EventBus are registered in onCreate and released in
 * onDestroy.
 */
package com.lanreFen.generalInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.lanreFen.BaseActivity
import com.lanreFen.data.CmdDataType
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.SetResultInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EleValenceActivity : BaseActivity() {
    /**
     * Both actions are matched on DEVICE_ID first, so intents for any other device fall through
     * with no effect.
     */
    val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val strDeviceID = intent.getStringExtra("DEVICE_ID")
            if (strDeviceID == SendDataHelper.NowCtrID) {
                if (intent.action == "BROADCAST_BLE_STATUS") {
                    // A missing extra reads as false, so a status broadcast without it counts as a
                    // disconnect and still opens the dialog.
                    val isConnect =
                        intent.getBooleanExtra("BROADCAST_BLE_STATUS", false)
                    if (!isConnect) {
                        BlueWindowHint(
                            activityContext,
                            R.style.dialog_style,
                            getString(R.string.system_hint),
                            object : BlueWindowHint.PeriodListener {
                                // Both buttons send the same close broadcast, so either choice
                                // ends with this receiver calling finish, as does
                                // HistoryDataListActivity's receiver when it is open for the same
                                // device.
                                override fun cancelListener() {
                                    activityContext?.sendBroadcast(
                                        Intent(
                                            "BROADCAST_CLOSE_VIEW"
                                        ).putExtra("DEVICE_ID", strDeviceID)
                                    )
                                }

                                override fun confirmListener() {
                                    activityContext?.sendBroadcast(
                                        Intent(
                                            "BROADCAST_CLOSE_VIEW"
                                        ).putExtra("DEVICE_ID", strDeviceID)
                                    )
                                }
                            },
                            getString(R.string.lianjie_duankai),
                            true
                        ).show()
                    }
                } else if (intent.action == "BROADCAST_CLOSE_VIEW") {
                    finish()
                }
            }
        }
    }
    /**
     * Set when a capacity and address write is sent and cleared on its result, so SetResultInfo
     * events that arrive while no write is pending are ignored.
     */
    private var isSetCapacityAddr: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elevalence)
        // Each registration here is paired with an unregister call in onDestroy.
        EventBus.getDefault().register(this)
        val filt = IntentFilter()
        filt.addAction("BROADCAST_BLE_STATUS")
        filt.addAction("BROADCAST_CLOSE_VIEW")
        registerReceiver(mBroadcastReceiver, filt)

        //读取存储的默认单位电价数据
        val defaultUnit =
            DemoApplication.getInstance().getFloatBySharedPreferences("DEFAULT_UNIT" + SendDataHelper.NowCtrID)
        // The price is stored per device under DEFAULT_UNIT plus the device ID, and tvSave writes
        // to the same key.
        val edUnit = findViewById<EditText>(R.id.edUnit)
        edUnit.setText(defaultUnit.toString())

        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val btnJS = findViewById<Button>(R.id.btnJS)
        btnJS.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val edA = findViewById<EditText>(R.id.edA)
                val strA = edA.text.toString()
                val edP = findViewById<EditText>(R.id.edP)
                val strP = edP.text.toString()
                // Text that is no number, such as a lone ".", counts as empty.
                if (strA.toFloatOrNull() != null && strP.toFloatOrNull() != null) {
                    //开始计算
                    val infoCtrl =
                        DataAnalysisHelper.getInstance()
                            .getDeviceStateByID(SendDataHelper.NowCtrID, activityContext)
                    // Battery type 4 uses the device's ionRateV: A=10, ionRateV=48 and P=4 give
                    // 10*48/4 = 120. Other types use batSerialNUM*12: A=10, batSerialNUM=4 and P=2
                    // give 10*4*12/2 = 240. A P of 0 makes the float division yield Infinity or
                    // NaN, and that is shown as text.
                    if (infoCtrl.batType == 4) {
                        //铁锂 电压*电量
                        val h = strA.toFloat() * infoCtrl.ionRateV / strP.toFloat()
                        val edH = findViewById<EditText>(R.id.edH)
                        // h.toString() writes the raw float without rounding, so 120 appears as
                        // 120.0.
                        edH.setText(h.toString())
                    } else {
                        //串数*(12伏)
                        val h =
                            strA.toFloat() * infoCtrl.batSerialNUM * 12 / strP.toFloat()
                        val edH = findViewById<EditText>(R.id.edH)
                        edH.setText(h.toString())
                    }
                } else {
                    showToast(getString(R.string.zhi_weikong))
                }
            }
        })

        val tvSave = findViewById<TextView>(R.id.tvSave)
        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val edUnit = findViewById<EditText>(R.id.edUnit)
                val strUnit = edUnit.text.toString()
                // Only text that parses as a float is saved, and the baocun_chenggong toast is
                // shown before the value is written.
                if (strUnit.toFloatOrNull() != null) {
                    showToast(getString(R.string.baocun_chenggong))
                    DemoApplication.getInstance().saveFloatBySharedPreferences(
                        "DEFAULT_UNIT" + SendDataHelper.NowCtrID,
                        strUnit.toFloat()
                    )
                } else {
                    showToast(getString(R.string.zhi_weikong))
                }
            }
        })
        //读取电流数据
        val infoCtrl =
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext)
        // A read request is sent on opening only for battery type 4; for other types nothing is
        // requested here.
        if (infoCtrl.batType == 4) {//铁锂电池用收电流
            val command =
                CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_LiParam)
            // The send started here is stopped by StopSend in onGetMessageByEventBus on code 9, or
            // in onSetResultByEventBus on code 2.
            SendDataHelper.sharedInstance(activityContext).StartSendData(command)
        }

        val edCapacityAH = findViewById<EditText>(R.id.edCapacityAH)
        val infoCtrl1 =
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext)
        // Both fields are filled once at creation from a state lookup and are not refreshed by
        // later replies.
        edCapacityAH.setText(infoCtrl1.capacityAH.toString())

        val edDeviceNumber = findViewById<EditText>(R.id.edDeviceNumber)
        val infoCtrl2 =
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext)
        edDeviceNumber.setText(infoCtrl2.addr.toString())

        val btnSaveNumber = findViewById<Button>(R.id.btnSaveNumber)
        btnSaveNumber.setOnClickListener {
            val strCapacityAH = findViewById<EditText>(R.id.edCapacityAH).text.toString()
            val strNumber = findViewById<EditText>(R.id.edDeviceNumber).text.toString()
            // Only emptiness is checked here, and the raw strings go to the command builder
            // unparsed, unlike the float checks on the other buttons.
            if (strCapacityAH.isNotEmpty() && strNumber.isNotEmpty()) {
                //设置
                isSetCapacityAddr = true
                val command = CreateControlCmd.getSetCapacityAHAndDeviceAddr(strCapacityAH, strNumber)
                SendDataHelper.sharedInstance(activityContext).StartSendData(command)

            }
        }
       }

    /**
     * 析构函数
     * */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mBroadcastReceiver)
        EventBus.getDefault().unregister(this)
    }
    //////////////////EventBus////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(info: MessageInfo) {
        if (info.strDeviceID == SendDataHelper.NowCtrID) {
            //连续包发送的结果
            when (info.iCode) {
                9->{
                    //停止连续包发送
                    SendDataHelper.sharedInstance(activityContext).StopSend()
                }
                else->{}
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetResultByEventBus(res : SetResultInfo) {
        // Results that arrive without a pending write from btnSaveNumber stop here.
        if(!isSetCapacityAddr){
            return
        }
        if (res.strDeviceID == SendDataHelper.NowCtrID) {
            //数据返回
            when (res.iCode) {
                2->{
                    // Clearing the flag first means only the first code 2 result after each press
                    // is reported.
                    isSetCapacityAddr = false
                    //停止连续包发送
                    SendDataHelper.sharedInstance(activityContext).StopSend()

                    // isResult picks the toast: baocun_shibai when false, caozuo_chenggong when
                    // true.
                    if(!res.isResult) {
                        showToast(getString(R.string.baocun_shibai))
                    } else {
                        showToast(getString(R.string.caozuo_chenggong))
                    }
                }
                else->{}
            }
        }
    }
}
