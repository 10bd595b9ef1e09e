/*
 * A screen for one device that sends it an on/off command or a new date and time through
 * SendDataHelper, then reports the result. Two bottom-anchored picker dialogs write straight into
 * tvDate and tvTime while their wheels move. Save and Start each build a command from that state,
 * set IsReSet and start sending. The EventBus handler accepts a result only while IsReSet is true;
 * a code 6 result for the current device stops sending and shows a toast. A broadcast receiver
 * watches connection status and close requests for the same device; onCreate registers it and the
 * EventBus subscriber, and onDestroy removes both.
 */
package com.lanreFen.generalInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.aliyun.iot.demo.R
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.lanreFen.BaseActivity
import com.lanreFen.data.BaseVolume
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.SetResultInfo

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_switch_control.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SwitchControlActivity : BaseActivity() {

    /**
     * Both pickers are lateinit and are built in onCreate before any click listener can show them.
     */
    private lateinit var pvTimeDate: TimePickerView
    private lateinit var pvTime: TimePickerView
    /**
     * Set to true just before every send. The result handler drops events while it is false and
     * clears it once a code 6 result arrives.
     */
    var IsReSet = false

    /**
     * Output always has one space between the date part "yyyy-MM-dd" and the time part "HH:mm".
     * Callers split on that space, taking index 0 for the date and index 1 for the time.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    private fun initTimePicker() {//Dialog 模式下，在底部弹出
        // Only the hour and minute wheels are enabled. Confirming the picker only shows a toast.
        // tvTime is set by the change listener instead, so the text follows the wheel even if the
        // dialog is cancelled.
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            showToast(getTime(date))

            Log.e("pvTime", "onTimeSelect")
        })
                .setTimeSelectChangeListener {
                    val strTime = getTime(it)
                    Log.i("pvTime", "onTimeSelectChanged:$strTime")
                    tvTime.text = strTime.split(" ")[1]
                }
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .isDialog(true)
                .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

        // The dialog is present only in dialog mode. The container is widened to full width and
        // anchored to the bottom before the window animation and dim are applied.
        val mDialog = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params

            val dialogWindow = mDialog.window
            dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow?.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow?.setDimAmount(0.3f) //设置灰度
        }
        pvTime.setTitleText(getString(R.string.shi_jian))
        pvTime.tvUnitDate0.visibility = View.GONE
        pvTime.tvUnitDate1.visibility = View.GONE

    }

    private fun initTimePickerDate() {//Dialog 模式下，在底部弹出
        // This is the date counterpart of pvTime, with only the year, month and day wheels. Its
        // change listener writes the date part into tvDate.
        pvTimeDate = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            showToast(getTime(date))
            Log.e("pvTime", "onTimeSelect")
        })
                .setTimeSelectChangeListener {
                    val strTime = getTime(it)
                    Log.i("pvTime", "onTimeSelectChanged:$strTime")
                    tvDate.text = strTime.split(" ")[0]
                }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

        val mDialog = pvTimeDate.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            pvTimeDate.dialogContainerLayout.layoutParams = params

            val dialogWindow = mDialog.window
            dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow?.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow?.setDimAmount(0.3f) //设置灰度
        }
        pvTimeDate.setTitleText(getString(R.string.ri_qi))
        pvTimeDate.tvUnitTime.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_control)

        initTimePickerDate()
        initTimePicker()


        // Registration is needed for onSetResultByEventBus to receive SetResultInfo, and onDestroy
        // undoes it.
        EventBus.getDefault().register(this)

        val intentFilter = IntentFilter().apply {
            addAction("BROADCAST_BLE_STATUS")
            addAction("BROADCAST_CLOSE_VIEW")
        }

        // mBroadcastReceiver is declared lower down, but as a property it is initialised during
        // construction, so it already exists here.
        registerReceiver(mBroadcastReceiver, intentFilter)

        imgBack.setOnClickListener {
            finish()
        }

        imgSwitch.setOnClickListener {
            // The layout's tag "false" reads as off, so the first tap turns the switch on.
            val bOpen = it.tag.toString().toBoolean()
            imgSwitch.tag = !bOpen
            if (!bOpen) {
                imgSwitch.setImageResource(R.drawable.list_button_on)
            } else {
                imgSwitch.setImageResource(R.drawable.list_button_off)
            }
        }

        tvSave.setOnClickListener {
            // The start command is the default and is replaced by shutdown when the switch reads
            // off. Neither command carries a payload.
            var cmd = CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_start, "")


            if (!imgSwitch.tag.toString().toBoolean()) {
                cmd = CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_shutdown, "")
            }
            // The flag must be set before sending so that the coming result is not discarded.
            IsReSet = true
            SendDataHelper.sharedInstance(mContext).StartSendData(cmd)
        }

        // Seeds both fields in the same format the pickers write, so Start's parsing works before
        // any picker is touched.
        val date = Date()
        val strTime = SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)
        tvDate.text = strTime.split(" ")[0]
        tvTime.text = strTime.split(" ")[1]



        tvDate.setOnClickListener {
            pvTimeDate.show(it)
        }

        tvTime.setOnClickListener {
            pvTime.show(it)
        }

        btnStart.setOnClickListener {
            // Parsing depends on tvDate holding "yyyy-MM-dd" and tvTime holding "HH:mm". toInt
            // throws on any other text.
            val year = tvDate.text.toString().split("-")[0].toInt()
            val month = tvDate.text.toString().split("-")[1].toInt()
            val day = tvDate.text.toString().split("-")[2].toInt()
            val hour = tvTime.text.toString().split(":")[0].toInt()
            val minute = tvTime.text.toString().split(":")[1].toInt()


            // each field becomes a 4-digit hex value with its byte order reversed
            var yearHex = String.format("%04X", year)
            // For example, month 12 formats to "000C" before the reversal.
            yearHex = BaseVolume.getReversingOfPosition(yearHex)
            var monthHex = String.format("%04X", month)
            monthHex = BaseVolume.getReversingOfPosition(monthHex)
            var dayHex = String.format("%04X", day)
            dayHex = BaseVolume.getReversingOfPosition(dayHex)
            var hourHex = String.format("%04X", hour)
            hourHex = BaseVolume.getReversingOfPosition(hourHex)
            var minuteHex = String.format("%04X", minute)
            minuteHex = BaseVolume.getReversingOfPosition(minuteHex)

            // Five 4-character fields plus the fixed "0000" give a 24-character hex payload.
            val data = yearHex + monthHex + dayHex + hourHex + minuteHex + "0000"




            val cmd = CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_modifyDateTime, data)
            IsReSet = true
            SendDataHelper.sharedInstance(mContext).StartSendData(cmd)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetResultByEventBus(setResultInfo: SetResultInfo) {
        // This screen did not start a send, so the result is ignored.
        if(!IsReSet){
            return
        }

        // Results for another device, or with any code other than 6, leave IsReSet true, and
        // sending is not stopped here.
        if (setResultInfo.strDeviceID == SendDataHelper.NowCtrID){
            if (setResultInfo.iCode == 6) {
                IsReSet = false
                // Stops the sender once the device answers, whether or not the operation
                // succeeded.
                SendDataHelper.sharedInstance(mContext).StopSend()
                if (setResultInfo.isResult) {
                    showToast(getString(R.string.caozuo_chenggong))
                }else{
                    showToast(getString(R.string.caozuo_shibai))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registrations in onCreate so the receiver and subscriber do not outlive
        // the activity.
        unregisterReceiver(mBroadcastReceiver)
        EventBus.getDefault().unregister(this)
    }
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val strDeviceID = intent.getStringExtra("DEVICE_ID")

            // Both actions are handled only for the device currently under control.
            if (strDeviceID == SendDataHelper.NowCtrID) {
                if (intent.action == "BROADCAST_BLE_STATUS") {
                    val bConnect = intent.getBooleanExtra("BROADCAST_BLE_STATUS", false)

                    // On disconnect, both dialog buttons broadcast BROADCAST_CLOSE_VIEW for the
                    // same device ID. This receiver catches that broadcast, so either button ends
                    // up closing this screen.
                    if (!bConnect) {
                        BlueWindowHint(mContext,R.style.dialog_style,getString(R.string.system_hint),object: BlueWindowHint.PeriodListener {
                            override fun cancelListener() {
                                mContext?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID", strDeviceID))
                            }

                            override fun confirmListener() {
                                mContext?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID", strDeviceID))
                            }

                        },getString(R.string.lianjie_duankai),true).show()
                    }

                } else if (intent.action == "BROADCAST_CLOSE_VIEW") {
                    // This is reached from the disconnect dialog, or from any other sender of
                    // BROADCAST_CLOSE_VIEW that carries this device's ID.
                    finish()
                }
            }
        }
    }

}
