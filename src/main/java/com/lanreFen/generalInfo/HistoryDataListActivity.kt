/*
 * Lists per-period history for the current device, by day or, when the isMonth extra is true, by
 * month. The labels and two value arrays come from the device state that DataAnalysisHelper
 * returns for SendDataHelper.NowCtrID. They are turned into StromLageInfoCache rows and shown
 * through StromLageAdapter in a ListView. The same disconnect dialog and close broadcast used in
 * EleValenceActivity finish this screen when the device link drops.
 */
package com.lanreFen.generalInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.lanreFen.BaseActivity
import com.lanreFen.adapter.StromLageAdapter
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.StromLageInfoCache

class HistoryDataListActivity : BaseActivity() {
    /**
     * Matches intents on DEVICE_ID, shows the dialog when the status is false or missing, and
     * finishes on the close broadcast that either dialog button sends.
     */
    val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val strDeviceID = intent.getStringExtra("DEVICE_ID")
            if (strDeviceID == SendDataHelper.NowCtrID) {
                if (intent.action == "BROADCAST_BLE_STATUS") {
                    val isConnect =
                        intent.getBooleanExtra("BROADCAST_BLE_STATUS", false)
                    if (!isConnect) {
                        BlueWindowHint(
                            activityContext,
                            R.style.dialog_style,
                            getString(R.string.system_hint),
                            object : BlueWindowHint.PeriodListener {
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_list)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Without the extra, the day lists are used.
        var isMonth = intent.getBooleanExtra("isMonth", false)
        var strList =
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext).strDayList
        var fa =
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext).Value_31_Fa
        var yong =
            DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext).Value_31_Yong
        // Month mode swaps all three sources together, so labels and values always come from the
        // same kind of period, and it also retitles the time column.
        if (isMonth) {//数据源换了
            strList =
                DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext).strMonthList
            fa =
                DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext).Value_12_Fa
            yong =
                DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext).Value_12_Yong
            val tvTimeTitle = findViewById<TextView>(R.id.tvTimeTitle)
            tvTimeTitle.text = getString(R.string.yue_fen)
        }
        // i counts down from the list size, so labels are read last to first while values are read
        // first to last. With 3 labels, row 1 pairs strList[2] with fa[0] and yong[0], and row 3
        // pairs strList[0] with index 2. fa and yong must hold at least strList.size entries, and
        // an empty label list yields no rows.
        var i = strList.size
        while (i > 0) {
            //放入数据源
            val fStrFa = String.format("%.2f", fa[strList.size - i] / 1000.0f)
            val strFa = fStrFa + "kwh"
            val fStrYong = String.format("%.2f", yong[strList.size - i] / 1000.0f)
            val strYong = fStrYong + "kwh"
            val info = StromLageInfoCache(strList[i - 1], strFa, strYong)
            list.add(info)
            i--
        }
        // The adapter receives the same list object the loop filled.
        adapter = StromLageAdapter(list, this)
        val listView = findViewById<ListView>(R.id.lvStrom)
        listView.setAdapter(adapter)
        val filt = IntentFilter()
        filt.addAction("BROADCAST_BLE_STATUS")
        filt.addAction("BROADCAST_CLOSE_VIEW")
        // The receiver is registered last, after the list is shown, and removed in onDestroy.
        registerReceiver(mBroadcastReceiver, filt)
    }

    /**
     * 析构函数
     * */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mBroadcastReceiver)
    }

    /**
     * These initialisers run when the object is constructed, so list is already an empty, usable
     * ArrayList when onCreate fills it, even though it is declared below.
     */
    private var adapter: StromLageAdapter? = null
    private var list: ArrayList<StromLageInfoCache> = ArrayList()
}
