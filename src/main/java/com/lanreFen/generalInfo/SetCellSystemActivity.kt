/*
 * Lets the user choose a type and a system value for the device whose ID is
 * SendDataHelper.NowCtrID, sends them as one set command, and reports the device's reply. onCreate
 * fills the screen from that device's cached state, builds the value list, wires the listeners and
 * registers with EventBus; onDestroy unregisters. SaveValueShow encodes the screen into a command,
 * marks a send as pending through iSetting and starts sending. onSetResultByEventBus only reacts
 * while that mark is set, and clears it and stops sending when the reply ends the attempt.
 */
package com.lanreFen.generalInfo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.lanreFen.BaseActivity
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.SetResultInfo
import com.lanreFen.myView.AddMenuWindowDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetCellSystemActivity : BaseActivity() {
    /**
     * Zero means no set command is pending. SaveValueShow sets it to 0x100, and
     * onSetResultByEventBus resets it to 0 on a failure or on a success with iCode 1.
     */
    var iSetting:Int = 0

    /**
     * onCreate fills this with 33 strings, "0", "12", … "384", so an entry's index equals its
     * value divided by 12.
     */
    var systemVoltageList:ArrayList<String> = ArrayList()
    /**
     * Opens a picker over systemVoltageList. Picking index 0 ("0") checks rbAuto and any other
     * index checks rbXiTong. The picked string is written into tvQiTa2, which SaveValueShow later
     * reads back.
     */
    private fun onSelectMenu(textView: TextView)
    {
        val menuWindow = AddMenuWindowDialog(activityContext,R.style.dialog_style,systemVoltageList,
            getString(R.string.xuanze_canshu)
        )
        menuWindow.listener = object:AddMenuWindowDialog.PeriodListener{
            override fun refreshListener(number:Int, strItem: String) {
                if(number == 0)
                {
                    val rbAuto = findViewById<RadioButton>(R.id.rbAuto)
                    rbAuto.isChecked = true
                }
                else
                {
                    val rbXiTong = findViewById<RadioButton>(R.id.rbXiTong)
                    rbXiTong.isChecked = true
                }

                val tvQiTa = findViewById<TextView>(R.id.tvQiTa2)
                tvQiTa.text = strItem
            }
        }
        menuWindow.show()
    }

    /**
     * Radio selection is kept by hand: all five type buttons are cleared and then the one matching
     * the clicked view's tag is checked. Tags 0 to 4 map to cbQiTa, cbFuYe, cbMiFeng, cbJiaoTi and
     * cbLiLiZi. llDianXiTong is shown for every tag except 4.
     */
    val onSelectTypeListener = View.OnClickListener {
        val rbJiaoTi = findViewById<RadioButton>(R.id.cbJiaoTi)
        rbJiaoTi.isChecked = false
        val rbFuYe = findViewById<RadioButton>(R.id.cbFuYe)
        rbFuYe.isChecked = false
        val rbMiFeng = findViewById<RadioButton>(R.id.cbMiFeng)
        rbMiFeng.isChecked = false
        val rbQiTa = findViewById<RadioButton>(R.id.cbQiTa)
        rbQiTa.isChecked = false
        val rbLiLiZi = findViewById<RadioButton>(R.id.cbLiLiZi)
        rbLiLiZi.isChecked = false
        val llDianXiTong = findViewById<LinearLayout>(R.id.llDianXiTong)
        llDianXiTong.visibility = View.VISIBLE
        // A missing or non-numeric tag makes toInt throw NumberFormatException. A numeric tag
        // outside 0 to 4 leaves every type button unchecked.
        val itag:Int = it.tag.toString().toInt()
        when(itag)
        {
            0 ->
            {
                val rbQiTa1 = findViewById<RadioButton>(R.id.cbQiTa)
                rbQiTa1.isChecked = true
            }
            1 ->
            {
                val rbFuYe1 = findViewById<RadioButton>(R.id.cbFuYe)
                rbFuYe1.isChecked = true
            }
            2 ->
            {
                val rbMiFeng1 = findViewById<RadioButton>(R.id.cbMiFeng)
                rbMiFeng1.isChecked = true
            }
            3 ->
            {
                val rbJiaoTi1 = findViewById<RadioButton>(R.id.cbJiaoTi)
                rbJiaoTi1.isChecked = true
            }
            4 ->
            {
                val rbLiLiZi1 = findViewById<RadioButton>(R.id.cbLiLiZi)
                rbLiLiZi1.isChecked = true
                val llDianXiTong1 = findViewById<LinearLayout>(R.id.llDianXiTong)
                llDianXiTong1.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the type code from the first checked button, testing in tag order 0 to 4. The codes
     * are "0000" to "0400". If no button is checked, strType stays empty.
     */
    fun SaveValueShow()
    {
        var strType:String = ""
        val cbQiTa = findViewById<RadioButton>(R.id.cbQiTa)
        if(cbQiTa.isChecked)
        {
            strType = "0000"
        }
        else
        {
            val cbFuYe = findViewById<RadioButton>(R.id.cbFuYe)
            if(cbFuYe.isChecked)
            {
                strType = "0100"
            }
            else
            {
                val cbMiFeng = findViewById<RadioButton>(R.id.cbMiFeng)
                if(cbMiFeng.isChecked)
                {
                    strType = "0200"
                }
                else
                {
                    val rbJiaoTi = findViewById<RadioButton>(R.id.cbJiaoTi)
                    if(rbJiaoTi.isChecked)
                    {
                        strType = "0300"
                    }
                    else
                    {
                        val cbLiLiZi = findViewById<RadioButton>(R.id.cbLiLiZi)
                        if(cbLiLiZi.isChecked)
                        {
                            strType = "0400"
                        }
                    }
                }
            }
        }

        // Stays "0" when rbXiTong is not checked, so the auto choice sends 0. For example, a shown
        // "48" gives 48 / 12 = 4 and sends "4". The division is integer division, and text that is
        // not a number makes toInt throw.
        var strSystem:String = "0"
        val rbXiTong = findViewById<RadioButton>(R.id.rbXiTong)
        if(rbXiTong.isChecked)
        {
            // the shown value is the system type times 12
            val tvQiTa = findViewById<TextView>(R.id.tvQiTa2)
            var sysValue:Int = tvQiTa.text.toString().toInt()
            sysValue /= 12
            strSystem = sysValue.toString()
        }

        val strSendInfo = CreateControlCmd.getSetCellTypeInfo(strType,strSystem)
        // Set before sending so that onSetResultByEventBus accepts the reply. Saving again while a
        // send is pending simply starts a new send with the same mark.
        iSetting = 0x100
        val oSendDataHelper = SendDataHelper.sharedInstance(activityContext)
        oSendDataHelper.StartSendData(strSendInfo)
    }

    /**
     * Uses the same tag-to-button mapping and llDianXiTong rule as onSelectTypeListener, but takes
     * the tag as a parameter. onCreate calls it with the stored batType.
     */
    fun changeTypeByView(iTag:Int)
    {
        val llDianXiTong = findViewById<LinearLayout>(R.id.llDianXiTong)
        llDianXiTong.visibility = View.VISIBLE
        val rbQiTa = findViewById<RadioButton>(R.id.cbQiTa)
        rbQiTa.isChecked = false
        val rbFuYe = findViewById<RadioButton>(R.id.cbFuYe)
        rbFuYe.isChecked = false
        val rbMiFeng = findViewById<RadioButton>(R.id.cbMiFeng)
        rbMiFeng.isChecked = false
        val rbJiaoTi = findViewById<RadioButton>(R.id.cbJiaoTi)
        rbJiaoTi.isChecked = false
        val rbLiLiZi = findViewById<RadioButton>(R.id.cbLiLiZi)
        rbLiLiZi.isChecked = false

        when(iTag)
        {
            0 ->
            {
                val rbQiTa1 = findViewById<RadioButton>(R.id.cbQiTa)
                rbQiTa1.isChecked = true
            }
            1 ->
            {
                val rbFuYe1 = findViewById<RadioButton>(R.id.cbFuYe)
                rbFuYe1.isChecked = true
            }
            2 ->
            {
                val rbMiFeng1 = findViewById<RadioButton>(R.id.cbMiFeng)
                rbMiFeng1.isChecked = true
            }
            3 ->
            {
                val rbJiaoTi1 = findViewById<RadioButton>(R.id.cbJiaoTi)
                rbJiaoTi1.isChecked = true
            }
            4 ->
            {
                val rbLiLiZi1 = findViewById<RadioButton>(R.id.cbLiLiZi)
                rbLiLiZi1.isChecked = true
                val llDianXiTong1 = findViewById<LinearLayout>(R.id.llDianXiTong)
                llDianXiTong1.visibility = View.GONE
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dianchi_xitong)

        // Reads the cached state of the current controller. batType picks the type button and
        // batSysType gives the shown value.
        val oStateInfo = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,activityContext)
        changeTypeByView(oStateInfo.batType)

        val rbXiTong = findViewById<RadioButton>(R.id.rbXiTong)
        // rbXiTong is checked by default, and rbAuto is checked below only when batSysType is 0.
        // For example, batSysType 4 shows "48" with rbXiTong checked.
        rbXiTong.isChecked = true

        val tvQiTa = findViewById<TextView>(R.id.tvQiTa2)
        tvQiTa.text = (oStateInfo.batSysType * 12).toString()
        if(oStateInfo.batSysType == 0)
        {
            val rbAuto = findViewById<RadioButton>(R.id.rbAuto)
            rbAuto.isChecked = true
        }

        // The range 0..32 is inclusive, giving 33 entries from 0 to 384 in steps of 12.
        for (i in 0..32)
        {
            systemVoltageList.add("%d".format(i*12))
        }

        val rbJiaoTi = findViewById<RadioButton>(R.id.cbJiaoTi)
        rbJiaoTi.setOnClickListener(onSelectTypeListener)
        val rbFuYe = findViewById<RadioButton>(R.id.cbFuYe)
        rbFuYe.setOnClickListener(onSelectTypeListener)
        val rbMiFeng = findViewById<RadioButton>(R.id.cbMiFeng)
        rbMiFeng.setOnClickListener(onSelectTypeListener)
        val rbQiTa = findViewById<RadioButton>(R.id.cbQiTa)
        rbQiTa.setOnClickListener(onSelectTypeListener)
        val rbLiLiZi = findViewById<RadioButton>(R.id.cbLiLiZi)
        rbLiLiZi.setOnClickListener(onSelectTypeListener)

        // Tapping the value text opens the picker. Only the picker changes this text, so it always
        // holds a list entry or the value set here.
        tvQiTa.setOnClickListener {
            onSelectMenu(it as TextView)
        }

        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
        }

        val tvSave = findViewById<TextView>(R.id.tvSave)
        tvSave.setOnClickListener {
            SaveValueShow()
        }


        // Registered only after the views and listeners are ready. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Runs on the main thread, so it can show toasts. Replies are ignored when nothing is pending
     * or when they come from a device other than NowCtrID. A failure resets iSetting, stops
     * resending and shows the failure message. A success with any iCode other than 1 changes
     * nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetResultByEventBus(setResultInfo: SetResultInfo)
    {
        if(iSetting == 0)
        {
            return
        }

        if(setResultInfo.strDeviceID == SendDataHelper.NowCtrID)
        {
            if(!setResultInfo.isResult)
            {
                iSetting = 0
                val oSendDataHelper = SendDataHelper.sharedInstance(activityContext)
                oSendDataHelper.StopSend()
                showToast(getString(R.string.baocun_shibai))
            }
            // A successful iCode 1 ends the wait and stops resending, the same as a failure does.
            else if(setResultInfo.iCode == 1)
            {
                iSetting = 0
                val oSendDataHelper = SendDataHelper.sharedInstance(activityContext)
                oSendDataHelper.StopSend()
                showToast(getString(R.string.caozuo_chenggong))
            }
        }
    }
}
