/*
 * Shows and edits the battery settings of the device whose ID is SendDataHelper.NowCtrID. Each
 * onResume starts a read chain in which a request is sent and each MessageInfo reply code fills
 * part of the form from DataAnalysisHelper's stored state and then sends the next request, until
 * code 2 stops sending. Pressing save starts a separate write chain whose step is kept in
 * iSetting; each successful SetResultInfo sends the next command, and a failure at any step ends
 * the chain. A broadcast receiver closes the screen when the device disconnects. All three
 * handlers ignore traffic for other device IDs.
 */
package com.lanreFen.generalInfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.lanreFen.BaseActivity
import com.lanreFen.data.CmdDataType
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.SetResultInfo
import com.lanreFen.myView.AreaAddWindowHint

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetMatterDataActivity : BaseActivity() {
    /**
     * Switches the form layout to battery type iTag, then refills values through
     * updateViewByData01. The shared rows are first reset to the non-4 layout, so moving away from
     * type 4 undoes its changes. Only type 4 hides llChongDian, shows llChongDianLi and swaps the
     * two labels. A type outside 0 to 4 keeps the reset layout and leaves tv101's text unchanged.
     */
    fun changeTypeByView(iTag: Int) {
        findViewById<LinearLayout>(R.id.llChongDian).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llChongDianLi).visibility = View.GONE
        findViewById<TextView>(R.id.tvQYBH).text = getString(R.string.dianchi_qianya)
        findViewById<TextView>(R.id.tvQYHF).text = getString(R.string.qianya_huifu)
        when (iTag) {
            0 -> {
                findViewById<TextView>(R.id.tv101).text = getString(R.string.qita_qiansuan)
            }
            1 -> {
                findViewById<TextView>(R.id.tv101).text = getString(R.string.fuye_shi)
            }
            2 -> {
                findViewById<TextView>(R.id.tv101).text = getString(R.string.mifeng_qiansuan)
            }
            3 -> {
                findViewById<TextView>(R.id.tv101).text = getString(R.string.jiaoti_qiansuan)
            }
            4 -> {
                findViewById<TextView>(R.id.tv101).text = getString(R.string.li_lizi)
                findViewById<LinearLayout>(R.id.llChongDian).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llChongDianLi).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQYBH).text = getString(R.string.dianchi_jiezhi_li)
                findViewById<TextView>(R.id.tvQYHF).text = getString(R.string.jiezhi_huifu_li)
            }
        }
        // Gets the same tag, so updateViewByData01 picks its voltage formulas from the type that
        // was just laid out.
        updateViewByData01(iTag)
    }

    // Step of the pending save sequence; 0 means no save is running
    private var iSetting = 0
    /**
     * True while the read chain started in onResume is running. The code 2 reply sets it false,
     * and after that onGetMessageByEventBus ignores replies until the next resume.
     */
    var isReadInfo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_matterdata)
        initUI()
        // Registration here is paired with unregistration in onDestroy, so both @Subscribe methods
        // and the receiver only get events while this activity exists.
        EventBus.getDefault().register(this)
        val filter = IntentFilter()
        filter.addAction("BROADCAST_BLE_STATUS")
        filter.addAction("BROADCAST_CLOSE_VIEW")
        registerReceiver(mBroadcastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mBroadcastReceiver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Acts only on broadcasts whose DEVICE_ID equals the current device. On a lost connection it
     * shows a hint dialog whose confirm and cancel buttons both broadcast BROADCAST_CLOSE_VIEW
     * with the same ID. That broadcast comes back into this receiver and finishes the activity.
     */
    val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val strDeviceID = intent.getStringExtra("DEVICE_ID")
            if (strDeviceID == SendDataHelper.NowCtrID) {
                if (intent.action == "BROADCAST_BLE_STATUS") {
                    // A missing extra counts as disconnected, because the default is false.
                    val isConnect = intent.getBooleanExtra("BROADCAST_BLE_STATUS", false)
                    if (!isConnect) {
                        val dialog = BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.system_hint), object : BlueWindowHint.PeriodListener {
                            override fun confirmListener() {
                                mContext?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID", strDeviceID))
                            }

                            override fun cancelListener() {
                                mContext?.sendBroadcast(Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID", strDeviceID))
                            }
                        }, getString(R.string.lianjie_duankai), true)
                        dialog.show()
                    }
                } else if (intent.action == "BROADCAST_CLOSE_VIEW") {
                    this@SetMatterDataActivity.finish()
                }
            }

        }
    }

    /**
     * Wires the three click handlers. Field values are not loaded here; the read chain started in
     * onResume loads them.
     */
    private fun initUI() {
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            SaveValueShow()
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.llCellType).setOnClickListener {
            startActivity(Intent(mContext, SetCellSystemActivity()::class.java))
        }
    }

    /**
     * Starts the write chain. It builds the cell command from the device's stored battery type and
     * system type plus six form fields, marks step 256 so onSetResultByEventBus accepts replies,
     * and sends the command. The temperature unit, the protection or lithium values and the
     * backlight time then follow one by one from the result handler.
     */
    fun SaveValueShow() {
        val sInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
        // Formats the battery type as two uppercase hex digits, and "00" is appended below. Type 4
        // gives "0400" and type 10 gives "0A00".
        val iTypeStr = String.format("%02X", sInfo.batType)
        val zxDianYa = sInfo.batSysType.toString()
        val edHYDY = findViewById<EditText>(R.id.edHYDY).text.toString()
        val edFCDY = findViewById<EditText>(R.id.edFCDY).text.toString()
        val edCDXZ = findViewById<EditText>(R.id.edCDXZ).text.toString()
        val edFDXZ = findViewById<EditText>(R.id.edFDXZ).text.toString()
        val edTSDY = findViewById<EditText>(R.id.edTSDY).text.toString()
        val edTSSJ = findViewById<EditText>(R.id.edTSSJ).text.toString()
        val hexCmd = CreateControlCmd.getSetCellInfo(iTypeStr + "00", zxDianYa, edHYDY, edFCDY, edCDXZ, edFDXZ, edTSDY, edTSSJ)
        // Any nonzero value lets result events through. The code 1 result then moves the chain on
        // without checking which nonzero step it was.
        iSetting = 256

        SendDataHelper.sharedInstance(mContext).StartSendData(hexCmd)

    }

    /**
     * Drives the read chain on the main thread, so it can touch views directly. Code 1 sets the
     * type layout and asks for db_ProParam. Code 7 fills the protection fields and asks for
     * db_LiParam. Code 9 fills the lithium fields and asks for db_Log. Code 2 fills the backlight
     * time and ends the chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(msg: MessageInfo) {
        if (msg.strDeviceID == SendDataHelper.NowCtrID && isReadInfo) {
            when (msg.iCode) {
                1 -> {
                    val sInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
                    // Passes the stored batType, so the layout and voltage values follow the
                    // device rather than anything chosen on screen.
                    changeTypeByView(sInfo.batType)
                    val hexCmdStr = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_ProParam)
                    SendDataHelper.sharedInstance(mContext).StartSendData(hexCmdStr)
                }
                7 -> {
                    updateViewByData07()
                    val hexCmdStr = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_LiParam)
                    SendDataHelper.sharedInstance(mContext).StartSendData(hexCmdStr)

                }
                9 -> {
                    updateViewByData09()
                    val hexCmdStr = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_Log)
                    SendDataHelper.sharedInstance(mContext).StartSendData(hexCmdStr)
                }
                2 -> {
                    val sInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
                    findViewById<EditText>(R.id.edBGSJ).setText(sInfo.backlightTime.toString())
                    // The flag is cleared before StopSend, so later replies for this device are
                    // ignored until onResume starts a new read.
                    isReadInfo = false
                    SendDataHelper.sharedInstance(mContext).StopSend()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before the request goes out, so the first reply is not dropped by the isReadInfo
        // check.
        isReadInfo = true
        val hexCmdStr = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_BatParam)
        SendDataHelper.sharedInstance(mContext).StartSendData(hexCmdStr)
    }


    /**
     * Fills the charging fields for battery type iType from the stored state. For types 1 to 3,
     * the three voltage fields are a fixed per-cell value times batSerialNUM. With batSerialNUM 2
     * and type 3 they show 28.4, 27.6 and 28.8. Type 0 multiplies the device's own per-cell values
     * instead. Type 4 leaves these fields alone and fills the lithium fields through
     * updateViewByData09.
     */
    fun updateViewByData01(iType: Int) {
        val sInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
        val batSerialNUM = sInfo.batSerialNUM

        // Locked by default. Only the type 0 branch re-enables these fields, so every other type,
        // including one with no branch, leaves them read-only.
        findViewById<EditText>(R.id.edHYDY).isEnabled = false
        findViewById<EditText>(R.id.edFCDY).isEnabled = false
        findViewById<EditText>(R.id.edTSDY).isEnabled = false
        when (iType) {
            3 -> {
                findViewById<EditText>(R.id.edHYDY).setText((14.2 * batSerialNUM).toString())
                findViewById<EditText>(R.id.edFCDY).setText((13.8 * batSerialNUM).toString())
                findViewById<EditText>(R.id.edTSDY).setText((14.4 * batSerialNUM).toString())
                updateViewByData07()
            }
            1 -> {
                findViewById<EditText>(R.id.edHYDY).setText((14.6 * batSerialNUM).toString())
                findViewById<EditText>(R.id.edFCDY).setText((13.8 * batSerialNUM).toString())
                findViewById<EditText>(R.id.edTSDY).setText((14.8 * batSerialNUM).toString())
                updateViewByData07()
            }
            2 -> {
                findViewById<EditText>(R.id.edHYDY).setText((14.4 * batSerialNUM).toString())
                findViewById<EditText>(R.id.edFCDY).setText((13.8 * batSerialNUM).toString())
                findViewById<EditText>(R.id.edTSDY).setText((14.6 * batSerialNUM).toString())
                updateViewByData07()
            }
            0 -> {
                findViewById<EditText>(R.id.edHYDY).isEnabled = true
                findViewById<EditText>(R.id.edFCDY).isEnabled = true
                findViewById<EditText>(R.id.edTSDY).isEnabled = true
                findViewById<EditText>(R.id.edHYDY).setText((sInfo.bulkVolt * batSerialNUM).toString())
                findViewById<EditText>(R.id.edFCDY).setText((sInfo.floatVolt * batSerialNUM).toString())
                findViewById<EditText>(R.id.edTSDY).setText((sInfo.equalizeChgVolt * batSerialNUM).toString())
                updateViewByData07()
            }
            4 -> {
                updateViewByData09()
            }
        }

        // Sets the temperature-unit radio from the stored flag: rbC when isSheShiDu is true, rbF
        // otherwise.
        if (sInfo.isSheShiDu) {
            findViewById<RadioGroup>(R.id.rgTemperType).check(com.smart.liangdoor.R.id.rbC)
        } else {
            findViewById<RadioGroup>(R.id.rgTemperType).check(R.id.rbF)
        }
        // edDCDY is batSerialNUM times 12, so 2 cells give 24. The fields below copy stored values
        // for every type.
        findViewById<EditText>(R.id.edDCDY).setText((batSerialNUM * 12).toString())
        findViewById<EditText>(R.id.edTSSJ).setText(sInfo.equalizeChgTime.toString())
        findViewById<EditText>(R.id.edFDXZ).setText(sInfo.maxDisChgCurr.toString())
        findViewById<EditText>(R.id.edCDXZ).setText(sInfo.maxChgCurr.toString())
        findViewById<EditText>(R.id.edBGSJ).setText(sInfo.backlightTime.toString())
    }

    /**
     * Shows the four protection thresholds as a per-cell value times batSerialNUM. For example, a
     * batOvp of 15 with 2 cells puts 30 in edGYBH.
     */
    fun updateViewByData07() {
        val sInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
        val batSerialNUM = sInfo.batSerialNUM
        findViewById<EditText>(R.id.edGYBH).setText((sInfo.batOvp * batSerialNUM).toString())
        findViewById<EditText>(R.id.edGYXFD).setText((sInfo.batOvB * batSerialNUM).toString())
        findViewById<EditText>(R.id.edJZDY).setText((sInfo.batUvp * batSerialNUM).toString())
        findViewById<EditText>(R.id.edJZHFD).setText((sInfo.batUvB * batSerialNUM).toString())
    }

    /**
     * Fills the lithium fields only when the stored batType is 4. These writes reuse edGYBH,
     * edGYXFD, edJZDY and edJZHFD without scaling, so for type 4 they replace what
     * updateViewByData07 put there. When the code 9 reply follows code 7, these values are the
     * ones that stay.
     */
    fun updateViewByData09() {
        val sInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
        if (sInfo.batType == 4) {
            findViewById<EditText>(R.id.edBCDY).setText(sInfo.ionRateV.toString())
            findViewById<EditText>(R.id.edBHDY).setText(sInfo.ionChargeV.toString())
            findViewById<EditText>(R.id.edGYBH).setText(sInfo.ionOverV.toString())
            findViewById<EditText>(R.id.edGYXFD).setText(sInfo.ionOverVBack.toString())
            findViewById<EditText>(R.id.edJZDY).setText(sInfo.ionUnderV.toString())
            findViewById<EditText>(R.id.edJZHFD).setText(sInfo.ionUnderVBack.toString())
        }
        if (sInfo.isSheShiDu) {
            findViewById<RadioGroup>(R.id.rgTemperType).check(com.smart.liangdoor.R.id.rbC)
        } else {
            findViewById<RadioGroup>(R.id.rgTemperType).check(R.id.rbF)
        }
    }

    /**
     * Advances the write chain started by SaveValueShow, using iSetting as the step. Results are
     * ignored when no save is running or when the device ID differs. A failed result at any step
     * resets the step, stops sending and shows a failure toast. Successes move the step from 256
     * to 2307, then to 2311 for type 4 or 1795 otherwise, then to 531, and code 2 finishes the
     * chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetResultByEventBus(msg: SetResultInfo) {
        if (iSetting == 0) return
        if (msg.strDeviceID == SendDataHelper.NowCtrID) {
            if (!msg.isResult) {
                iSetting = 0
                SendDataHelper.sharedInstance(mContext).StopSend()
                showToast(getString(R.string.baocun_shibai))

            }
            else if (msg.iCode == 1) {
                // The next command is the temperature unit, taken from whether rbC is checked.
                iSetting = 2307
                val setUnitCmd = CreateControlCmd.getSetWenDuDanWei(findViewById<RadioButton>(R.id.rbC).isChecked)
                SendDataHelper.sharedInstance(mContext).StartSendData(setUnitCmd)
            } else if (msg.iCode == 9) {
                // A code 9 result leads somewhere different at each step. At 2307 it leads to the
                // battery-specific values, at 2311 to the backlight time, and at any other step it
                // is ignored.
                if (iSetting == 2307) {
                    val deviceInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, mContext)
                    // Branches on the stored batType, not on the form. Type 4 devices get the six
                    // lithium fields and all others get the four protection fields.
                    if (deviceInfo.batType == 4) {
                        iSetting = 2311
                        val bChongDian = findViewById<EditText>(R.id.edBHDY).text.toString()
                        val bChongDianXian = findViewById<EditText>(R.id.edBCDY).text.toString()
                        val jiaoZhiDianYa = findViewById<EditText>(R.id.edJZDY).text.toString()
                        val guoYaBaoHu = findViewById<EditText>(R.id.edGYBH).text.toString()
                        val jiaoZhiHuiFu = findViewById<EditText>(R.id.edJZHFD).text.toString()
                        val guoYaHuiFu = findViewById<EditText>(R.id.edGYXFD).text.toString()
                        val setInfo = CreateControlCmd.getLiDianChiInfo(bChongDian, bChongDianXian, jiaoZhiDianYa, guoYaBaoHu, jiaoZhiHuiFu, guoYaHuiFu)
                        SendDataHelper.sharedInstance(mContext).StartSendData(setInfo)
                    } else {
                        iSetting = 1795
                        val gyBH = findViewById<EditText>(R.id.edGYBH).text.toString()
                        val gyXFD = findViewById<EditText>(R.id.edGYXFD).text.toString()
                        val jzDY = findViewById<EditText>(R.id.edJZDY).text.toString()
                        val jzHFD = findViewById<EditText>(R.id.edJZHFD).text.toString()
                        val setInfo = CreateControlCmd.getBaoHuInfo(gyBH, gyXFD, jzDY, jzHFD)
                        SendDataHelper.sharedInstance(mContext).StartSendData(setInfo)

                    }

                } else if (iSetting == 2311) {
                    iSetting = 531
                    val bgTime = findViewById<EditText>(R.id.edBGSJ).text.toString()
                    val setBacklightTime = CreateControlCmd.getSetBackLightTime(bgTime)
                    SendDataHelper.sharedInstance(mContext).StartSendData(setBacklightTime)
                }
            } else if (msg.iCode == 7) {
                // Code 7 moves on only from step 1795, so both branches that leave step 2307 end
                // at step 531 with the same backlight command.
                if (iSetting == 1795) {
                    iSetting = 531
                    val bgTime = findViewById<EditText>(R.id.edBGSJ).text.toString()
                    val setBacklightTime = CreateControlCmd.getSetBackLightTime(bgTime)
                    SendDataHelper.sharedInstance(mContext).StartSendData(setBacklightTime)
                }
            } else if (msg.iCode == 2) {
                // Any code 2 success ends the chain whatever the current step. It then shows the
                // success hint, whose listeners do nothing.
                iSetting = 0
                SendDataHelper.sharedInstance(mContext).StopSend()
                showHintWindow(getString(R.string.baocun_chenggong), object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener(msg: String?) {
                    }

                    override fun cancelListener() {
                    }
                }, true)
            }
        }
    }
}
