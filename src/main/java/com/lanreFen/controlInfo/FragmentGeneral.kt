/*
 * Shows one controller's model, firmware and serial ID, opens four detail screens, and lets the
 * user ask for a full remote reset. Device values come from DataAnalysisHelper for
 * SendDataHelper.NowCtrID. They are shown once when the activity is created, and again whenever a
 * MessageInfo with code 8 for that controller arrives over EventBus. A reset goes out through
 * SendDataHelper after the user confirms a dialog, which also sets IsDefault. The matching
 * SetResultInfo with code 6 clears that flag and then either refreshes the host activity's data or
 * stops sending. EventBus delivery runs from onActivityCreated to onDestroyView.
 */
package com.lanreFen.controlInfo

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.aliyun.iot.demo.R
import com.lanreFen.data.BaseVolume
import com.lanreFen.data.CreateControlCmd
import com.lanreFen.data.DataAnalysisHelper
import com.lanreFen.data.MessageInfo
import com.lanreFen.data.SendDataHelper
import com.lanreFen.data.SetResultInfo
import com.lanreFen.generalInfo.EleValenceActivity
import com.lanreFen.generalInfo.HistoryDataActivity
import com.lanreFen.generalInfo.SetMatterDataActivity
import com.lanreFen.generalInfo.SwitchControlActivity
import com.lanreFen.myView.AreaAddWindowHint

import kotlinx.android.synthetic.main.fragment_item5.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentGeneral : Fragment() {
    lateinit var view : ViewGroup
    /**
     * True from the moment a confirmed reset is sent until a code 6 result for the current
     * controller arrives; while it is false, onSetResultByEventBus ignores every result.
     */
    var IsDefault = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Unregistering first means a repeated onActivityCreated on the same instance never
        // registers it twice, which EventBus would reject.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        Log.e("Fragment","FragmentGeneral,EventBus注册!")

        imgBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
        rlHistoryInfo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(context,HistoryDataActivity()::class.java))
            }
        })
        rlSetMatter.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(context,SetMatterDataActivity()::class.java))
            }
        })
        rlEleValence.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(context,EleValenceActivity()::class.java))
            }
        })
        rlSwitch.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(context,SwitchControlActivity()::class.java))
            }
        })
        tvDefault.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                gotoDefault()
            }
        })

        //更新显示
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        // These calls have no ?., so they rely on the view returned by onCreateView being present
        // at this point.
        tv803.setText(deviceState.model)
        tv802.setText(deviceState.firmWare)
        tv801.setText(deviceState.serialID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The inflated layout is inflated only the first time and kept in the field. The same view
        // object is handed back whenever the fragment's view is created again, so its widget
        // contents carry over.
        if(!this::view.isInitialized) view = inflater.inflate(R.layout.fragment_item5, null) as ViewGroup

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        Log.e("Fragment","FragmentGeneral,EventBus解除!")
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessageByEventBus(messageInfo: MessageInfo){
        // Messages are handled only while the host's selected page index is 3 or more; the cast
        // requires the host to be a MainFragmentActivity.
        if((activity as MainFragmentActivity).iNowSelectPage < 3) return
        // The ID match is case-sensitive because ignoreCase is false; messages for any other
        // controller are dropped.
        if(messageInfo.strDeviceID.equals(SendDataHelper.NowCtrID,false) ){
            if(messageInfo.iCode == 8){
                updateViewByData08()
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetResultByEventBus(setResultInfo :SetResultInfo){
        // Without a pending reset, results from other settings screens pass through here
        // untouched.
        if(!IsDefault) return

        if(setResultInfo.strDeviceID.equals(SendDataHelper.NowCtrID,false)){
            if(setResultInfo.iCode == 6){
                // The flag is cleared before reporting, so a duplicate code 6 result is ignored.
                IsDefault = false
                if(setResultInfo.isResult){
                    Toast.makeText(context, getString(R.string.huifu_chenggong), Toast.LENGTH_SHORT).show()
                    (activity as MainFragmentActivity).refreshData()
                }else{
                    Toast.makeText(context, getString(R.string.huifu_shibai), Toast.LENGTH_SHORT).show()
                    // Sending is stopped through the same shared helper instance that sent the
                    // reset command.
                    SendDataHelper.sharedInstance(context!!).StopSend() //停止发送
                }
            }
        }
    }

    fun updateViewByData08(){

        //更新显示
        val deviceState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID,context);
        // The ?. calls skip any widget that the synthetic lookup can't find, for example when the
        // fragment has no view at the moment the event arrives.
        tv803?.setText(deviceState.model)
        tv802?.setText(deviceState.firmWare)
        tv801?.setText(deviceState.serialID)
    }


    fun gotoDefault(){
        //是否恢复出厂设置
        val ad = AreaAddWindowHint(context,R.style.ASlideDialog,getString(R.string.system_hint),
                object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener(string: String?) {
                        // The flag is set before sending, so even a very fast result is accepted
                        // by onSetResultByEventBus.
                        IsDefault = true
                        // The reset command is built with an empty data argument.
                        val strCmdSend = CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_resetAll,"")
                        SendDataHelper.sharedInstance(context!!).StartSendData(strCmdSend)
                    }

                    // Cancelling sends nothing and leaves IsDefault unchanged.
                    override fun cancelListener() {
                    }

                }, getString(R.string.queding_huifu))
        ad.show()
    }

}
