/*
 * Displays the currently selected controller's readings: voltage, mode, a derived current, one
 * more status field, and the day, month and total energy and work-time figures. The layout is
 * inflated once and reused. The fragment registers with EventBus when its activity is created and
 * unregisters when its view is destroyed. MessageInfo events for the selected device redraw one
 * group of fields, and each redraw reads fresh state from DataAnalysisHelper. The header buttons
 * close the activity or ask MainFragmentActivity to refresh.
 */
package com.lanreFen.controlInfo

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentPV : Fragment() {
    lateinit var view: ViewGroup
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in the field, so a recreated view reuses it instead of
        // inflating again; it is inflated with no parent, so it is not attached here.
        if(!::view.isInitialized) view = inflater.inflate(R.layout.fragment_item1,null) as ViewGroup
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Unregistering first keeps a repeated onActivityCreated from registering twice, which
        // EventBus rejects with an exception.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        Log.e("Fragment","FragmentPV,EventBus注册!")
        // Both groups are drawn from the cached state right away, so the screen is filled before
        // any event arrives.
        updateViewByData00()
        updateViewByData02()

        view.findViewById<ImageView>(R.id.imgBack).setOnClickListener(
                object : View.OnClickListener
                {
                    override fun onClick(v: View?) {
                        activity?.finish()
                    }
                }
        )
        view.findViewById<ImageView>(R.id.imgRefresh).setOnClickListener(
                object : View.OnClickListener
                {
                    override fun onClick(v: View?) {
                        (activity as MainFragmentActivity).refreshData()
                    }
                }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        Log.e("Fragment","FragmentPV,EventBus解除!")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo: MessageInfo)
    {
        // Events are dropped while a page index above 1 is selected, so only pages 0 and 1 redraw
        // this view.
        if((activity as MainFragmentActivity).iNowSelectPage > 1) return
        // The match is case-sensitive, and messages from any other controller are ignored.
        if(!messageInfo.strDeviceID.equals(SendDataHelper.NowCtrID, false)) return
        // Code 0 redraws the live readings, code 2 redraws the totals, and every other code is
        // ignored.
        if(messageInfo.iCode == 0)
        {
            updateViewByData00()
        }
        else if(messageInfo.iCode == 2)
        {
            updateViewByData02()
        }
    }

    fun updateViewByData00()
    {
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context)

        val tv002 = view.findViewById<TextView>(R.id.tv002)
        // The null checks let the same method run on a layout that lacks some of these IDs.
        if(tv002 != null) tv002.text = StringBuilder().append(deviceState.pvV).append("V").toString()
        val tv001 = view.findViewById<TextView>(R.id.tv001)
        if(tv001 != null) tv001.text = StringBuilder().append(deviceState.strMode).toString()
        val tv00897002 = view.findViewById<TextView>(R.id.tv00897002)
        // Example: chgP 970 and pvV 100 give 970 / 0.97 / 100 = "10.0A". No panel voltage shows 0.0A.
        if(tv00897002 != null) tv00897002.text = StringBuilder().append(String.format("%.1f",if (deviceState.pvV == 0f) 0.0 else deviceState.chgP/0.97/deviceState.pvV)).append("A").toString()
        val tv013 = view.findViewById<TextView>(R.id.tv013)
        if(tv013 != null) tv013.text = deviceState.strDwCO2.toString()
    }
    fun updateViewByData02()
    {
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context)
        val tv205 = view.findViewById<TextView>(R.id.tv205)
        // The energy counter is divided by 1000 for the kwh label, for example 2500 gives
        // "2.5kwh".
        if(tv205 != null) tv205.text = StringBuilder().append(String.format("%.1f",deviceState.todayEng/1000f)).append("kwh").toString()
        val tv206 = view.findViewById<TextView>(R.id.tv206)
        // The time counter is divided by 3600 for the hour label, for example 5400 gives
        // "1.5hour".
        if(tv206 != null) tv206.text = StringBuilder().append(String.format("%.1f",deviceState.todayWorkTime/3600f)).append("hour").toString()
        val tv207 = view.findViewById<TextView>(R.id.tv207)
        if(tv207 != null) tv207.text = StringBuilder().append(String.format("%.1f",deviceState.monthEng/1000f)).append("kwh").toString()
        val tv208 = view.findViewById<TextView>(R.id.tv208)
        if(tv208 != null) tv208.text = StringBuilder().append(String.format("%.1f",deviceState.monthWorkTime/3600f)).append("hour").toString()
        val tv209 = view.findViewById<TextView>(R.id.tv209)
        if(tv209 != null) tv209.text = StringBuilder().append(String.format("%.1f",deviceState.totalEng/1000f)).append("kwh").toString()
    }
}
