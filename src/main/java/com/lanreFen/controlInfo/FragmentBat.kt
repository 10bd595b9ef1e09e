/*
 * Shows battery details for the device whose ID is held in SendDataHelper.NowCtrID: charge
 * percentage with a level icon or charging animation, voltage, current, temperature, battery type,
 * energy totals, cycle count and last fault. Each update method reads a fresh device state from
 * DataAnalysisHelper and writes it into views of one cached layout. The fragment registers with
 * EventBus in onActivityCreated and unregisters in onDestroyView. In between, MessageInfo events
 * are routed by iCode so that only the matching group of views is refreshed.
 */
package com.lanreFen.controlInfo

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.lanreFen.circleprogress.CircleProgress
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
电池状态->信息
*/
class FragmentBat : Fragment() {
    /**
     * Taken from the battery icon's background the first time it is non-null. While it is still
     * null, every stop, start and selectDrawable call on it does nothing.
     */
    var animationCell: AnimationDrawable? = null

    lateinit var view: ViewGroup
    /**
     * Returns the cached layout, so it throws UninitializedPropertyAccessException if called
     * before onCreateView has assigned view.
     */
    private fun requireView(): View = view

    @SuppressLint("SetTextI18n")
    private fun updateBatState() {
        // 更新电池状态
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)

        if(animationCell ==null ){
            if (requireView().findViewById<ImageView>(R.id.imgCellIcon)?.background != null)
                // The cast throws ClassCastException if the layout gives the icon a background
                // that is not an AnimationDrawable.
                animationCell = requireView().findViewById<ImageView>(R.id.imgCellIcon)?.background as AnimationDrawable
        }

        requireView().findViewById<TextView>(R.id.tv012)?.text = deviceState.batCap.toString() + "%"

        // Mode 0 stops the animation and shows one fixed frame chosen by capacity. The ranges
        // cover every integer, for example 20 gives frame 0, 55 gives frame 2 and 81 gives frame
        // 4. Any other mode runs the animation.
        if (deviceState.mode == 0) {
            animationCell?.stop()

            if (deviceState.batCap <= 20) {
                animationCell?.selectDrawable(0)
            } else if (deviceState.batCap in 21..40) {
                animationCell?.selectDrawable(1)
            } else if (deviceState.batCap in 41..60) {
                animationCell?.selectDrawable(2)
            } else if (deviceState.batCap in 61..80) {
                animationCell?.selectDrawable(3)
            } else if (deviceState.batCap > 80) {
                animationCell?.selectDrawable(4)
            }
        } else {
            animationCell?.start()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Unregistering first keeps EventBus from throwing when register is called on an instance
        // that is already registered, for example if onActivityCreated runs again.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        Log.e("Fragment", "FragmentBat,EventBus注册!")

        // These two calls fill the charge, temperature and energy views at once, before any event
        // arrives.
        updateViewByData00()
        updateViewByData02()

        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)

        requireView().findViewById<TextView>(R.id.tv101).text = deviceState.strBatType

        if (deviceState.isSheShiDu()) {
            requireView().findViewById<TextView>(R.id.tv010).text = deviceState.batTemp.toString() + "℃"
        } else {
            requireView().findViewById<TextView>(R.id.tv010).text =
                java.lang.String.format("%.1f", (32 + deviceState.batTemp * 1.8f)) + "℉"
        }

        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.imgRefresh).setOnClickListener {
            (activity as MainFragmentActivity).refreshData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated only once, with no parent, and is then reused. A recreated view
        // therefore keeps the same widgets and the same cached animationCell.
        if (!::view.isInitialized) {
            view = inflater.inflate(R.layout.fragment_item2, null) as ViewGroup
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
        Log.e("Fragment", "FragmentBat,EventBus解除!")
    }

    // 设备信息有更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo: MessageInfo) {
        // Nothing is updated while the activity's selected page index is above 2.
        if ((activity as MainFragmentActivity).iNowSelectPage > 2) {
            return
        } //当前不是本页面，不处理任何数据

        // Events for other device IDs are ignored, and iCode values other than 0, 1, 2 and 9
        // change nothing.
        if (messageInfo.strDeviceID == SendDataHelper.NowCtrID) {
            if (messageInfo.iCode == 0) {
                //更新充放电管理等信息
                updateViewByData00()
            } else if (messageInfo.iCode == 2) {
                //更新终端使用信息
                updateViewByData02()
            } else if (messageInfo.iCode == 1) {
                //电池类型
                updateVIewByData01()
            } else if (messageInfo.iCode == 9) {
                //电池温度
                updateVIewByData09()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateVIewByData01(){
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)
        requireView().findViewById<TextView>(R.id.tv101)?.text = deviceState.strBatType
    }

    /**
     * 更新电池温度
     */
    fun updateVIewByData09(){
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)
        if(deviceState.isSheShiDu()){
            requireView().findViewById<TextView>(R.id.tv010)?.text = deviceState.batTemp.toString()+"℃"
        }else{
            requireView().findViewById<TextView>(R.id.tv010)?.text = String.format("%.1f",(32+deviceState.batTemp*1.8f))+"℉"
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateViewByData00(){
        // 更新电池状态
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)
        // updateBatState reads its own copy of the device state, then sets the percentage text and
        // the icon.
        updateBatState()

        // 更新电量进度
        var progress = requireView().findViewById<CircleProgress>(R.id.circle_progress_bar)
        // The circular bar takes batCap as its value.
        progress?.setValue(deviceState.batCap)

        // 更新充电
        requireView().findViewById<TextView>(R.id.tv003)?.text = deviceState.batV.toString() + "V"
        requireView().findViewById<TextView>(R.id.tv004)?.text = deviceState.chgCurr.toString() + "A"

        // Code 0 also refreshes the temperature, so tv010 is written both here and by
        // updateVIewByData09.
        if (deviceState.isSheShiDu()) {
            requireView().findViewById<TextView>(R.id.tv010)?.text = deviceState.batTemp.toString() + "℃"
        } else {
            requireView().findViewById<TextView>(R.id.tv010)?.text = String.format("%.1f",(32 + deviceState.batTemp * 1.8f))+"℉"
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateViewByData02(){
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, context)

        // 更新终端信息
        val fUnit = DemoApplication.getInstance().getFloatBySharedPreferences("DEFAULT_UNIT" + SendDataHelper.NowCtrID)
        requireView().findViewById<TextView>(R.id.tv205)?.let {
            it.text =  java.lang.String.format("%.1f", (deviceState.todayEng/ 1000.0f * fUnit))
        }
        requireView().findViewById<TextView>(R.id.tv209)?.let {
            it.text   =  java.lang.String.format("%.1f", (deviceState.totalEng / 1000.0f * fUnit))
        }
        requireView().findViewById<TextView>(R.id.tv204)?.text = deviceState.cycleCnt.toString() + ""
        requireView().findViewById<TextView>(R.id.tv203)?.text = deviceState.lastFaultInfo.toString()
    }
}
