/*
 * Shows a device's load working mode in four panels, chosen with the rgModeSelect radio group, and
 * sends the user's settings back to the device. When an EventBus message arrives for the device in
 * SendDataHelper.NowCtrID, analyData04 checks a radio button based on the stored loadMode1 code.
 * The radio listener then shows the matching panel and fills it in updateViewByData04 from
 * DataAnalysisHelper's DeviceState. Saving builds and sends a command in CreateCmd, and
 * SetResultInfo replies drive a two-step exchange tracked by settingNumber and IsSetting. Time
 * fields are edited in a popup with hour and minute wheels, and fixed-mode values in a list
 * dialog.
 */
package com.lanreFen.controlInfo

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.aliyun.iot.demo.R
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.DeviceState
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.SetResultInfo
import com.lanreFen.myView.AddMenuWindowDialog
import com.lanreFen.myView.SelectTimeView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every method finds its widgets through the view field, so onCreateView must set it before
 * onActivityCreated or any listener runs.
 */
public class FragmentControl : Fragment() {
    lateinit var view: ViewGroup
    lateinit var selectTimeView: View;
    lateinit var minut_pv: SelectTimeView;
    lateinit var hour_pv: SelectTimeView;
    lateinit var mSetTimePop: PopupWindow
    /**
     * Is -1 when no save is running. CreateCmd sets it to 1 for the first command, and
     * onSetResultByEventBus raises it to 2 when it sends the second command.
     */
    var settingNumber: Int = -1
    /**
     * initUI fills these with "00".."23" and "00".."59". showPopTime searches them for the padded
     * current time, so every entry must be a two-digit string.
     */
    var hourList = ArrayList<String>()
    var minuteList = ArrayList<String>()
    /**
     * Holds "1".."15", the same range updateViewByData04 derives from the fixed-mode codes
     * 5101..5115 and 5201..5215.
     */
    var timeList = ArrayList<String>()

    /**
     * Override Function
     */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // EventBus rejects registering a subscriber that is already registered, so unregistering
        // first lets this run again on the same instance without that error.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        Log.e("Fragment", "FragmentControl,EventBus注册!")

        // initUI must come first so the lists and listeners exist. The first fill uses whichever
        // radio button the layout starts with checked.
        initUI()
        updateViewByData04()
        // The back image finishes the host activity, if the fragment is still attached to one.
        view.findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity?.finish()
            }
        })
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflates only on the first call, so later calls return the same view with the user's
        // entries. Because it is inflated without a parent, the root's layout_ attributes from the
        // XML are not applied.
        if (!this::view.isInitialized) {
            view = inflater.inflate(R.layout.fragment_item4, null) as ViewGroup
        }
        return view;
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onActivityCreated, so no events are delivered while the
        // fragment has no live view.
        EventBus.getDefault().unregister(this);
        Log.e("Fragment", "FragmentControl,EventBus解除!")
    }

    /**
     * Event For EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onGetMessageByEventBus(messageInfo: MessageInfo) {
        // Acts only while the host MainFragmentActivity reports a page index from 2 to 4. The cast
        // throws if the fragment sits in any other activity.
        if ((activity as MainFragmentActivity).iNowSelectPage < 2 || (activity as MainFragmentActivity).iNowSelectPage > 4) return

        // Only code-4 messages for the device being controlled go on to analyData04. Android's
        // RadioGroup.check does not call the change listener when the button is already checked,
        // so in that case the panel is not refilled.
        if (messageInfo.strDeviceID.equals(SendDataHelper.NowCtrID) && messageInfo.iCode == 4) {
            analyData04()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSetResultByEventBus(setResultInfo: SetResultInfo) {
        // Replies are ignored unless a save started by CreateCmd is still running.
        if (!IsSetting) return;

        if (setResultInfo.strDeviceID.equals(SendDataHelper.NowCtrID) && setResultInfo.iCode == 4) {
            // With settingNumber 1, the first command was accepted, so it becomes 2 and the second
            // command is sent. A success arriving with settingNumber 2 ends the save, shows the
            // saved toast and asks the activity to refresh.
            if (setResultInfo.isResult) {
                if (settingNumber == 2) {
                    settingNumber = -1
                    IsSetting = false
                    Toast.makeText(context, getString(R.string.baocun_chenggong), Toast.LENGTH_SHORT).show()
                    (activity as MainFragmentActivity).refreshData()
                } else {
                    settingNumber += 1
                    var cmd = CreateControlCmd.getFuZaiInfoByTime2Enable(true)
                    var helper: SendDataHelper = SendDataHelper.sharedInstance(context!!);
                    helper.StartSendData(cmd)
                }
            } else {
                // Any failed reply ends the save at once and stops SendDataHelper's sending.
                // settingNumber keeps its value until the next CreateCmd resets it to 1.
                IsSetting = false
                Toast.makeText(context, getString(R.string.baocun_shibai), Toast.LENGTH_SHORT).show()
                SendDataHelper.sharedInstance(context!!).StopSend()
            }
        }
    }

    /**
     * UI Function
     */
    private fun initUI() {
        // The view, and these lists, outlive a view recreation that runs initUI again, so they
        // are refilled from empty.
        hourList.clear()
        minuteList.clear()
        timeList.clear()
        //添加时间
        for (i in 0..23) {
            // %02d pads single digits, so 7 becomes "07", the same form showPopTime builds before
            // searching.
            hourList.add(String.format("%02d", i))
        }

        //添加分钟
        for (i in 0..59) {
            minuteList.add(String.format("%02d", i))
        }

        //添加字列表
        for (i in 1..15) {
            // Uses %d without padding, so the values are "1" to "15" and match the numbers
            // updateViewByData04 writes into tv401 and tv402.
            timeList.add(String.format("%d", i))
        }

        view.findViewById<RadioGroup>(R.id.rgModeSelect).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // All four panels are hidden first so that at most one is visible. An id that
                // matches none of the buttons leaves all four hidden.
                view.findViewById<LinearLayout>(R.id.llShouDong).visibility = View.INVISIBLE
                view.findViewById<View>(R.id.llGuangKong).visibility = View.INVISIBLE
                view.findViewById<View>(R.id.llGuDing).visibility = View.INVISIBLE
                view.findViewById<View>(R.id.llDingShi).visibility = View.INVISIBLE

                when (checkedId) {
                    R.id.rbShouDong -> view.findViewById<LinearLayout>(R.id.llShouDong).visibility = View.VISIBLE
                    R.id.rbGuangKong -> view.findViewById<View>(R.id.llGuangKong).visibility = View.VISIBLE
                    R.id.rbGuDing -> view.findViewById<View>(R.id.llGuDing).visibility = View.VISIBLE
                    R.id.rbDingShi -> view.findViewById<View>(R.id.llDingShi).visibility = View.VISIBLE
                    else -> {
                    }
                }

                // Refills the newly shown panel from the stored device state, which overwrites
                // anything the user typed in it.
                updateViewByData04()
            }
        })

        view.findViewById<ImageView>(R.id.imgSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tag holds the switch state as true or false. Each tap flips both the tag and
                // the image, and CreateCmd later reads the same tag as bOnAlways.
                var isChecked = v.tag.toString().toBoolean()
                (view.findViewById<ImageView>(R.id.imgSwitch)).tag = !isChecked

                if (!isChecked) {
                    view.findViewById<ImageView>(R.id.imgSwitch).setImageResource(R.drawable.list_button_on)
                } else {
                    view.findViewById<ImageView>(R.id.imgSwitch).setImageResource(R.drawable.list_button_off)
                }
            }
        })

        // Each of the four time fields opens the time popup, which writes the picked time back
        // into the tapped TextView.
        view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv407).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPopTime(view)
            }
        })
        view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv408).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPopTime(view)
            }
        })
        view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv409).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPopTime(view)
            }
        })
        view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv410).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPopTime(view)
            }
        })

        // tv401 and tv402 take their value from the timeList dialog rather than from typing.
        view.findViewById<View>(R.id.llGuDing).findViewById<TextView>(R.id.tv401).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSelectMenu(view as TextView)
            }
        })
        view.findViewById<View>(R.id.llGuDing).findViewById<TextView>(R.id.tv402).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSelectMenu(view as TextView)

            }
        })

        // Starts the save exchange described at onSetResultByEventBus.
        view.findViewById<TextView>(R.id.tvSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                CreateCmd()
            }
        })
    }

    /**
     * Is true from CreateCmd until the last successful reply or any failed reply.
     */
    private var IsSetting: Boolean = false
    private fun CreateCmd() {
        settingNumber = 1;
        IsSetting = true;
        // Mode values are rbGuangKong 1, rbGuDing 2, rbDingShi 3 and rbShouDong 4. With no button
        // checked, the default 1 is kept.
        var iMode = 1
        if (view.findViewById<RadioGroup>(R.id.rgModeSelect).checkedRadioButtonId == R.id.rbGuangKong) {
            iMode = 1
        } else if (view.findViewById<RadioGroup>(R.id.rgModeSelect).checkedRadioButtonId == R.id.rbGuDing) {
            iMode = 2
        } else if (view.findViewById<RadioGroup>(R.id.rgModeSelect).checkedRadioButtonId == R.id.rbDingShi) {
            iMode = 3
        } else if (view.findViewById<RadioGroup>(R.id.rgModeSelect).checkedRadioButtonId == R.id.rbShouDong) {
            iMode = 4
        }

        // Reads the same tag the imgSwitch listener flips and updateViewByData04 sets from codes
        // 5117 and 5118.
        var bOnAlways: Boolean = view.findViewById<ImageView>(R.id.imgSwitch).tag.toString().toBoolean()

        var strFixedOnVoltage: String = view.findViewById<View>(R.id.llGuDing).findViewById<TextView>(R.id.tv401).text.toString()
        var strFixedOffVoltage: String = view.findViewById<View>(R.id.llGuDing).findViewById<TextView>(R.id.tv402).text.toString()
        var strOnVoltage: String = view.findViewById<View>(R.id.llGuangKong).findViewById<EditText>(R.id.ed403).text.toString()
        var strOffVoltage: String = view.findViewById<View>(R.id.llGuangKong).findViewById<EditText>(R.id.ed404).text.toString()
        // The fixed panel has its own ed403 and ed404, so in that mode the on and off values come
        // from llGuDing instead of llGuangKong.
        if (view.findViewById<RadioGroup>(R.id.rgModeSelect).checkedRadioButtonId == R.id.rbGuDing) {
            strOnVoltage = view.findViewById<View>(R.id.llGuDing).findViewById<EditText>(R.id.ed403).text.toString()
            strOffVoltage = view.findViewById<View>(R.id.llGuDing).findViewById<EditText>(R.id.ed404).text.toString()
        }
        // All fields are read whatever the mode, so getFuZaiInfo receives every value, including
        // those of hidden panels, as raw text.
        var strOnDelay: String = view.findViewById<View>(R.id.llGuangKong).findViewById<EditText>(R.id.ed405).text.toString()
        var strOffDelay: String = view.findViewById<View>(R.id.llGuangKong).findViewById<EditText>(R.id.ed406).text.toString()
        var strTimeOpen: String = view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv407).text.toString()
        var strTimeClose: String = view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv408).text.toString()
        var strOnTime: String = view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv409).text.toString()
        var strOffTime: String = view.findViewById<View>(R.id.llDingShi).findViewById<TextView>(R.id.tv410).text.toString()

        val cmdCtr: String = CreateControlCmd.getFuZaiInfo(iMode, bOnAlways, strFixedOnVoltage, strFixedOffVoltage, strOnVoltage, strOffVoltage, strOnDelay, strOffDelay, strTimeOpen, strTimeClose, strOnTime, strOffTime)

        // IsSetting and settingNumber are set before sending so that onSetResultByEventBus accepts
        // the replies to this command.
        val helper: SendDataHelper = SendDataHelper.sharedInstance(context!!);
        helper.StartSendData(cmdCtr)
    }

    private fun onSelectMenu(textView: TextView) {
        // Offers timeList in a dialog and writes the chosen item's text into the tapped field.
        var dialog: AddMenuWindowDialog = AddMenuWindowDialog(context, R.style.dialog_style, timeList, getString(R.string.xuanze_canshu))
        dialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            override fun refreshListener(number: Int, strItem: String) {
                textView.text = strItem
            }
        })
        dialog.show()
    }

    /**
     * Hold the wheel values last read by the popup's listeners and are used to build the "HH:MM"
     * text.
     */
    private var sHour: String = ""
    private var sMinute: String = ""
    private var tvConfim: TextView? = null
    fun showPopTime(itView: View) {
        var tvView: TextView = itView as TextView
        var sTmp: String = tvView.text.toString()
        // The current text must contain a colon. For example, "7:5" splits into "7" and "5", which
        // the next lines pad to "07" and "05".
        var sTime: Array<String> = sTmp.split(":".toRegex()).toTypedArray()

        var sH: String = if (sTime[0].length > 1) sTime[0] else 0.toString() + sTime[0]
        var sM: String = if (sTime[1].length > 1) sTime[1] else 0.toString() + sTime[1]

        // A new popup is built on every call. mSetTimePop is replaced each time, so the vGap
        // listener dismisses the newest popup.
        selectTimeView = LayoutInflater.from(context).inflate(R.layout.popup_window_time, null)
        hour_pv = selectTimeView.findViewById(R.id.hour_pv) as SelectTimeView
        minut_pv = selectTimeView.findViewById(R.id.minute_pv) as SelectTimeView
        tvConfim = selectTimeView.findViewById(R.id.tvConfirm) as TextView
        (selectTimeView.findViewById(R.id.vGap) as View).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSetTimePop.dismiss()
            }
        })
        mSetTimePop = PopupWindow(context)
        mSetTimePop.setBackgroundDrawable(BitmapDrawable())
        mSetTimePop.setFocusable(true)
        mSetTimePop.setTouchable(true)
        mSetTimePop.setOutsideTouchable(true)
        mSetTimePop.setContentView(selectTimeView)
        mSetTimePop.width = LinearLayout.LayoutParams.MATCH_PARENT
        mSetTimePop.height = LinearLayout.LayoutParams.WRAP_CONTENT

        hour_pv.setData(hourList)
        minut_pv.setData(minuteList)

        val size = hourList.size
        // Selects the wheel entry equal to the padded text. If none matches, as with "24" or a
        // three-digit value, the wheel keeps its default position.
        for (i in 0..size - 1) {
            if (hourList.get(i).equals(sH)) {
                hour_pv.setSelected(i)
                hour_pv.setSelectVaule(sH)
            }
        }

        val s2 = minuteList.size
        for (i in 0..s2 - 1) {
            if (minuteList.get(i).equals(sM)) {
                minut_pv.setSelected(i)
                minut_pv.setSelectVaule(sM)
            }
        }

        // Each wheel change writes the full time into the tapped field at once, so the field keeps
        // the change even if the popup is then closed by tapping vGap.
        hour_pv.setOnSelectListener(object : SelectTimeView.onSelectListener {
            override fun onSelect(text: String) {
                hour_pv.setSelectVaule(text)
                sHour = hour_pv.getSelectVaule()
                sMinute = minut_pv.getSelectVaule()
                tvView.text = sHour + ":" + sMinute
            }
        })
        minut_pv.setOnSelectListener(object : SelectTimeView.onSelectListener {
            override fun onSelect(text: String) {
                minut_pv.setSelectVaule(text)
                sHour = hour_pv.getSelectVaule()
                sMinute = minut_pv.getSelectVaule()
                tvView.text = sHour + ":" + sMinute
            }
        })
        // Confirm writes the current wheel values once more and closes the popup.
        tvConfim?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sHour = hour_pv.getSelectVaule()
                sMinute = minut_pv.getSelectVaule()
                tvView.text = sHour + ":" + sMinute
                mSetTimePop.dismiss()
            }
        })

        // Shows the popup across the bottom of m_llParent, which must exist in this fragment's
        // layout.
        mSetTimePop.showAtLocation(view.findViewById<LinearLayout>(R.id.m_llParent), Gravity.BOTTOM, 0, 0)
        mSetTimePop.update()
    }

    private fun updateViewByData04() {
        // Writes stored values only into the panel whose button is checked, so hidden panels keep
        // their old text. Timed fields become HH:MM; for example, aftOnHour 7 and aftOnMin 5 give
        // "07:05", a form showPopTime can parse.
        var data04: DeviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)

        var mode1: Int = data04.loadMode1
        var mode2: Int = data04.loadMode2

        //光控
        if (view.findViewById<RadioButton>(R.id.rbGuangKong).isChecked()) {
            (view.findViewById<View>(R.id.llGuangKong))?.findViewById<EditText>(R.id.ed403)?.setText(data04.loadOnPV.toString())
            (view.findViewById<View>(R.id.llGuangKong))?.findViewById<EditText>(R.id.ed404)?.setText(data04.loadOffPV.toString())
            (view.findViewById<View>(R.id.llGuangKong))?.findViewById<EditText>(R.id.ed405)?.setText(data04.turnOnDelay.toString())
            (view.findViewById<View>(R.id.llGuangKong))?.findViewById<EditText>(R.id.ed406)?.setText(data04.turnOffDelay.toString())
        } else if (view.findViewById<RadioButton>(R.id.rbGuDing).isChecked()) {//固定
            (view.findViewById<View>(R.id.llGuDing))?.findViewById<EditText>(R.id.ed403)?.setText(data04.loadOnPV.toString())
            (view.findViewById<View>(R.id.llGuDing))?.findViewById<EditText>(R.id.ed404)?.setText(data04.loadOffPV.toString())
            // Codes outside the fixed range (e.g. 5100, light control) leave the shown value.
            if (mode1 in 5101..5115) (view.findViewById<View>(R.id.llGuDing))?.findViewById<TextView>(R.id.tv401)?.text = (mode1 - 5100).toString()
            // mode2 codes 5201 to 5215 map the same way to 1 to 15, so 5212 shows 12 in tv402.
            // Other codes leave the shown value.
            if (mode2 in 5201..5215) (view.findViewById<View>(R.id.llGuDing))?.findViewById<TextView>(R.id.tv402)?.text = (mode2 - 5200).toString()
        } else if (view.findViewById<RadioButton>(R.id.rbGuangKong).isChecked()) {
            (view.findViewById<View>(R.id.llGuangKong)).findViewById<EditText>(R.id.ed403)?.setText(data04.loadOnPV.toString())
            (view.findViewById<View>(R.id.llGuangKong)).findViewById<EditText>(R.id.ed404)?.setText(data04.loadOffPV.toString())
            (view.findViewById<View>(R.id.llGuangKong)).findViewById<EditText>(R.id.ed405)?.setText(data04.turnOnDelay.toString())
            (view.findViewById<View>(R.id.llGuangKong)).findViewById<EditText>(R.id.ed406)?.setText(data04.turnOffDelay.toString())
        } else if (view.findViewById<RadioButton>(R.id.rbDingShi).isChecked()) {
            (view.findViewById<View>(R.id.llDingShi))?.findViewById<TextView>(R.id.tv407)?.text = String.format("%02d", data04.aftOnHour) + ":" + String.format("%02d", data04.aftOnMin)
            (view.findViewById<View>(R.id.llDingShi))?.findViewById<TextView>(R.id.tv408)?.text = String.format("%02d", data04.aftOffHour) + ":" + String.format("%02d", data04.aftOffMin)
            (view.findViewById<View>(R.id.llDingShi))?.findViewById<TextView>(R.id.tv409)?.text = String.format("%02d", data04.monOnHour) + ":" + String.format("%02d", data04.monOnMin)
            (view.findViewById<View>(R.id.llDingShi))?.findViewById<TextView>(R.id.tv410)?.text = String.format("%02d", data04.monOffHour) + ":" + String.format("%02d", data04.monOffMin)
        } else if (view.findViewById<RadioButton>(R.id.rbShouDong).isChecked()) {
            // In the rbShouDong panel, 5117 turns the switch on and 5118 turns it off. Any other
            // code leaves the switch as it was.
            if (mode1 == 5117) {
                (view.findViewById<ImageView>(R.id.imgSwitch))?.tag = true;
                (view.findViewById<ImageView>(R.id.imgSwitch))?.setImageResource(R.drawable.list_button_on)
            } else if (mode1 == 5118) {
                (view.findViewById<ImageView>(R.id.imgSwitch))?.tag = false;
                (view.findViewById<ImageView>(R.id.imgSwitch))?.setImageResource(R.drawable.list_button_off)
            }
        }
    }

    /**
     * Maps the stored loadMode1 code to a radio button: 5100 selects rbGuangKong, 5101 to 5115
     * select rbGuDing, 5116 selects rbDingShi, and 5117 or 5118 select rbShouDong. Any other code
     * leaves the selection unchanged, and a change of button makes the RadioGroup listener refill
     * the panel.
     */
    public fun analyData04() {
        var data04: DeviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)

        var mode1: Int = data04.loadMode1//负荷工作模式
        var mode2: Int = data04.loadMode2//负荷工作模式

        if (mode1 == 5100) {
            view.findViewById<RadioGroup>(R.id.rgModeSelect)?.check(R.id.rbGuangKong)
        } else if (5101 <= mode1 && mode1 <= 5115) {
            view.findViewById<RadioGroup>(R.id.rgModeSelect)?.check(R.id.rbGuDing)
        } else if (mode1 == 5116) {
            view.findViewById<RadioGroup>(R.id.rgModeSelect)?.check(R.id.rbDingShi)
        } else if (mode1 == 5117 || mode1 == 5118) {
            view.findViewById<RadioGroup>(R.id.rgModeSelect)?.check(R.id.rbShouDong)
        }
    }
}
