/*
 * Shows the current controller's load readings with V, A and kW units, plus today's, this month's
 * and total energy. It also shows a usage percentage on a circular progress bar and the load mode
 * with a status icon chosen by loadSts. Each block has its own update method, which re-reads the
 * device state from DataAnalysisHelper for SendDataHelper.NowCtrID. All of these run when the
 * activity is created, and then again on EventBus MessageInfo events with codes 0, 1, 2 or 4. The
 * refresh button asks the host MainFragmentActivity to reload data, and the results come back
 * through those events.
 */
package com.lanreFen.controlInfo

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.aliyun.iot.demo.R
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper

import kotlinx.android.synthetic.main.fragment_item3.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentLoad : BaseFragment(){
    lateinit var view : ViewGroup
    /**
     * True between onActivityCreated and onDestroyView, that is, while the fragment's view is in
     * use.
     */
    var isCreateView = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCreateView = true
        // Unregistering first keeps a repeated onActivityCreated from registering the same
        // instance twice.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        Log.e("Fragment","FragmentLoad,EventBus注册!")
        updateViewByData00();
        updateViewByData02()

        //更新显示
        var deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        // Usage and mode are filled in directly here rather than through updateViewByData01 and
        // updateViewByData04, using the same values.
        tv109.setText(deviceState.loadUseSel.toString() + "%")
        circle_progress_bar.setValue(deviceState.loadUseSel)


        tv401.setText(deviceState.strLoadMode1)

        imgBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
        imgRefresh.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as MainFragmentActivity).refreshData()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout is inflated once and the same view is returned on later calls.
        if(!this::view.isInitialized) view = inflater.inflate(R.layout.fragment_item3, null) as ViewGroup

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isCreateView = false
        EventBus.getDefault().unregister(this)
        Log.e("Fragment","FragmentLoad,EventBus解除!")
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo: MessageInfo){
        // Events are handled only while the host's selected page index is between 1 and 3
        // inclusive.
        if((activity as MainFragmentActivity).iNowSelectPage < 1 || (activity as MainFragmentActivity).iNowSelectPage > 3) return
        if(messageInfo.strDeviceID.equals(SendDataHelper.NowCtrID,false) ){
            // Codes map to update methods as follows: 0 for readings, 1 for usage, 2 for energy
            // and 4 for mode. Any other code changes nothing here.
            if(messageInfo.iCode == 0){
                updateViewByData00()
            }else if(messageInfo.iCode == 2){
                updateViewByData02()
            }else if(messageInfo.iCode == 1){
                updateViewByData01()
            }else if(messageInfo.iCode == 4){
                updateViewByData04()
            }
        }
    }

    fun updateViewByData00(){
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        tv006?.setText("" + deviceState.loadV + "V")
        tv007?.setText("" + deviceState.loadC + "A")
        // Power is divided by 1000 and shown with one decimal; for example, a loadP of 1234 gives
        // "1.2kW".
        tv009?.setText("" + String.format("%.1f",deviceState.loadP / 1000.0f) + "kW")
    }
    fun updateViewByData01(){
        //更新显示
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        tv109?.setText(deviceState.loadUseSel.toString() + "%")
        circle_progress_bar?.setValue(deviceState.loadUseSel)
    }
    fun updateViewByData02(){
        //更新显示
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        // The energy values use the same scaling; for example, a loadTodayEng of 15678 gives
        // "15.7kwh".
        tv210?.setText(String.format("%.1f",deviceState.loadTodayEng / 1000.0f) + "kwh")
        tv211?.setText(String.format("%.1f",deviceState.loadMonthEng / 1000.0f) + "kwh")
        tv212?.setText(String.format("%.1f",deviceState.loadTotalEng / 1000.0f) + "kwh")
    }
    fun updateViewByData04(){

        //更新显示
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        tv401?.setText(deviceState.strLoadMode1)
        // A loadSts of 0 selects the plain icon, and any other value selects the _sel variant.
        if(deviceState.loadSts == 0){
            imgCellIcon?.setImageResource(R.drawable.list_icon_wudeng)
        }else{
            imgCellIcon?.setImageResource(R.drawable.list_icon_wudeng_sel)
        }
    }
}
