package com.lanreFen

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity
import com.inuker.bluetooth.ClientManager
import com.lanreFen.data.SendDataHelperDoor
import com.lanreFen.data.ShakeUtils
import com.lanreFen.myView.AreaAddWindowHint
import com.lanreFen.myView.EditAreaWindowDialog
import com.lanreFen.myView.EditBLEPwdWindowDialog
import java.util.HashMap
import java.util.concurrent.TimeUnit

class MainCtrActivity : BaseActivity(), View.OnClickListener  {
    lateinit var strNowBLEDeviceMAC: String

    private lateinit var mShakeUtils: ShakeUtils

    /**
     * Sized 1 at start. It is replaced by a COUNTS-sized array after the first hit.
     */
    private var mHits = LongArray(1) //初始化多少，这就是点击多少次
    private val DURATION = TimeUnit.SECONDS.toMillis(3)

    companion object {
        lateinit var mainCtrActivity: MainCtrActivity

        // Throws if mainCtrActivity has not been assigned yet.
        fun getInstance(): MainCtrActivity {
            return mainCtrActivity
        }
    }

    private lateinit var view2: View

    private var view1: View? = null

    private fun initUI2() {
        val llKeyList = view2.findViewById<LinearLayout>(R.id.llKeyList)
        // The key list starts hidden. tvHide hides it again.
        llKeyList.visibility = View.GONE

        //设置界面控制操作开始
        //-----------------------------------开启自动--------------------------------------
        view2.findViewById<RelativeLayout>(R.id.rlAutoOpen).setOnClickListener{
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoOpen)
        }

        view2.findViewById<RelativeLayout>(R.id.rlAutoShake).setOnClickListener {
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoShake)
        }

        view2.findViewById<RelativeLayout>(R.id.rlShareManageWIFI).setOnClickListener {
            onSelectShareDevWIFI(getString(R.string.fenxiang_guanli), true)
        }


        view2.findViewById<ImageView>(R.id.imgAutoOpen).setOnClickListener {
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoOpen)
        }

        view2.findViewById<ImageView>(R.id.imgAutoShake).setOnClickListener {
            changeAutoDoor(com.smart.liangdoor.R.id.rlAutoShake)
        }


        view2.findViewById<RelativeLayout>(R.id.rlYaoKongDuiMa).setOnClickListener {
            // Commands go out only while BLE is connected. Otherwise the user only sees the
            // offline toast.
            if (blNowBLEConnectState) {
                strNowSendData = "17"
                SendDataHelperDoor.sharedInstance(mContext).StartSendData(strNowBLEDeviceMAC, strNowSendData, true, true)
            } else {
                showToast(getString(R.string.shebei_lixian))
            }
        }

        view2.findViewById<RelativeLayout>(R.id.rlShareCode).setOnClickListener {
            // BLE control shares through the local dialog. Other modes share through the WIFI
            // share screen.
            if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
                dialogChoice(true, "")
            } else {
                onSelectShareDevWIFI(getString(R.string.fen_xiang), false)
            }
        }

        //修改设备名称
        view2.findViewById<RelativeLayout>(R.id.rlUpdateName).setOnClickListener {
            updateDoorName()
        }


        //配网 重新添加设备
        view2.findViewById<RelativeLayout>(R.id.rlSmartConfig).setOnClickListener {
            // In WIFI mode re-adding goes through SmartLink. Otherwise result 999 is returned and
            // this screen closes, leaving the caller to handle it.
            if (DemoApplication.getInstance().strNowCtrType == "WIFI_CTR") {
                startActivity(Intent(mContext, SmartLinkActivity()::class.java))
            } else {
                setResult(999)
                finish()
            }
        }


        view2.findViewById<RelativeLayout>(R.id.rlDeleteBind).setOnClickListener {
            dialogDeleteDevice()
        }

        //隐藏小功能
        view2.findViewById<RelativeLayout>(R.id.rlVersion).setOnClickListener {
            // Taps on the version row are counted in mHits, oldest first. Each tap shifts the
            // array left by one and stores the newest uptime in the last slot.
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续多次点击
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // The gesture fires when the oldest stored tap is no more than DURATION (3000 ms) old.
            // The array starts with one slot, so the first tap alone passes. After that it holds
            // COUNTS slots, so COUNTS taps within 3 s are needed.
            if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
                // The password check runs only while the key list is hidden. Taps while it is
                // shown just reset the counter.
                if (llKeyList.visibility != View.VISIBLE) {
                    checkCtrPwd()
                }

                // Resetting to zeros makes the next check fail until the array is full of recent
                // taps again.
                mHits = LongArray(COUNTS)//重新初始化数组
            }
        }

        view2.findViewById<TextView>(R.id.tvHide).setOnClickListener {
            val llKeyList = view2.findViewById<LinearLayout>(R.id.llKeyList)
            llKeyList.visibility = View.GONE
        }

        //-----------------设置蓝牙控制密码---------------
        view2.findViewById<RelativeLayout>(R.id.rlSet0).setOnClickListener {
            val cmdName = view2.findViewById<TextView>(R.id.tvValue0)
            val strNowTitleName = cmdName.text.toString()
            EditBLEPwdWindowDialog(mContext, R.style.Dialogstyle, getString(R.string.xiugai_mima), object : EditBLEPwdWindowDialog.PeriodListener {
                override fun refreshListener(strNewPwd: String) {
                    // An unchanged password sends nothing to the device.
                    if (strNowTitleName.equals(strNewPwd)) {
                        return
                    }

                    // The new password is kept before the write so the response handler can use
                    // it.
                    strBLENewCtrPwd = strNewPwd
                    // The device expects an AT command ending in CR LF.
                    val strNowSendData = "AT+AUTHPWG=$strBLENewCtrPwd\r\n"

                    if (blNowBLEConnectState) {
                        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                        // The write goes to the password characteristic. The outcome is handled in
                        // mWritePwdRsp, which owns dismissing the loading dialog.
                        ClientManager.getClient().write(strNowBLEDeviceMAC, mService, mCharacterChangePwd, strNowSendData.toByteArray(), mWritePwdRsp)
                    } else {
                        showToast(getString(R.string.shebei_lixian))
                    }
                }

                override fun cancelListener() {
                }
            }, strNowTitleName).show()
        }


        //----------------------设置升起--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet1).setOnClickListener{
            // The row's tag is passed as the key of the command being edited. The same pattern
            // applies to rows 2 to 6.
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_shangsheng), view2.findViewById(R.id.tvValue1))
        }


        //----------------------设置降落--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet2).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_xiajiang), view2.findViewById(R.id.tvValue2))
        }


        //----------------------设置锁定--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet3).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_suoding), view2.findViewById(R.id.tvValue3))
        }


        //----------------------设置解除--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet4).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_jiechu), view2.findViewById(R.id.tvValue4))
        }


        //----------------------设置感应--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet5).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_ganying), view2.findViewById(R.id.tvValue5))
        }


        //----------------------设置摇一摇 自动开门--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet6).setOnClickListener{
            showEditCmdByTagName(it.tag.toString(), getString(R.string.xiugai_yaoyiyao), view2.findViewById(R.id.tvValue6))
        }

        //----------------------设置品牌 仅仅用于当前手机的APP标题--------------------
        view2.findViewById<RelativeLayout>(R.id.rlSet7).setOnClickListener {
            val cmdName = view2.findViewById<TextView>(R.id.tvValue7)
            val strNowTitleName = cmdName.text.toString()

            EditAreaWindowDialog(mContext, R.style.Dialogstyle, getString(R.string.xiugai_pinpai), object : EditAreaWindowDialog.PeriodListener {
                override fun refreshListener(strNewName: String?) {
                    // An unchanged brand name is neither saved nor shown.
                    if (strNowTitleName.equals(strNewName)) {
                        return
                    }

                    // The brand is kept only in local preferences and changes just this phone's
                    // title, not the device.
                    DemoApplication.getInstance().saveStringValueBySharedPreferences("CMD_NAME_TITLE", strNewName)
                    val title = findViewById<TextView>(R.id.tvTitleName)
                    title.text = strNewName

                    val cmdName7 = view2.findViewById<TextView>(R.id.tvValue7)
                    cmdName7.text = strNewName

                    showToast(getString(R.string.caozuo_chenggong))
                }

                override fun cancelListener() {
                }
            }, strNowTitleName).show()
        }

        //-----------------------------------更多--------------------------------------
        view2.findViewById<RelativeLayout>(R.id.rlHistory).setOnClickListener {
            startActivity(Intent(mContext, DoorHistoryDataActivity()::class.java))
        }


        //退出
        view2.findViewById<RelativeLayout>(R.id.rlLogout).setOnClickListener {
            showHintWindow(getString(R.string.queding_tuichu), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(msg: String?) {
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
                    // A plain logout passes false, while account deletion passes true after the
                    // server confirms.
                    logoutInfo(false)
                }

                override fun cancelListener() {
                }
            }, false)
        }

        //删除账号
        view2.findViewById<RelativeLayout>(R.id.rlDeleteAccount).setOnClickListener {
            showHintWindow(getString(R.string.queding_shanchu_zhanghao), object : AreaAddWindowHint.PeriodListener {
                override fun refreshListener(msg: String?) {
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou))

                    // Unregistering sends no parameters. The account comes from the iotAuth
                    // session.
                    val requestParams = HashMap<String, Any>()
                    val request = IoTRequestBuilder()
                            .setPath("/account/unregister")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.6")
                            .setAuthType("iotAuth")
                            .setParams(requestParams)
                            .build()
                    val client = IoTAPIClientFactory().getClient()
                    client.send(request, object : IoTCallback {
                        override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                            // UI work from the cloud callback is posted through handler rather
                            // than done inside the callback.
                            handler.post { loadingDialog.dismiss();showToast(getString(R.string.caozuo_shibai)) }
                        }

                        override fun onResponse(request: IoTRequest, response: IoTResponse) {
                            val statusCode = response.code
                            val error = response.localizedMsg

                            handler.post {
                                loadingDialog.dismiss()

                                // Only code 200 counts as success and leads to logoutInfo(true).
                                // Any other code is shown in the toast after the failure text.
                                if (statusCode != 200) {
                                    showToast("${getString(R.string.caozuo_shibai)}:${statusCode}")
                                } else {
                                    logoutInfo(true)
                                }
                            }
                        }
                    })

                }

                override fun cancelListener() {
                }
            }, false)
        }

        //摇一摇
        mShakeUtils = ShakeUtils(this);
        mShakeUtils.setOnShakeListener(object : ShakeUtils.OnShakeListener {
            override fun onShake() {
                val nowTime = System.currentTimeMillis()
                // Shakes closer together than iPeriod ms to the last accepted one are ignored.
                if (nowTime - iLastShakeTime > iPeriod) {
                    val rlAutoOpen = view2.findViewById<RelativeLayout>(R.id.rlAutoShake)
                    // The rlAutoShake row's tag holds the shake setting. parseBoolean gives false
                    // for anything other than "true" (any case), so a missing or odd tag disables
                    // shake-to-open.
                    val blNowShake = java.lang.Boolean.parseBoolean(rlAutoOpen.tag.toString())
                    if (blNowShake) {
                        // The timestamp moves only when a shake is acted on. Shakes while the
                        // setting is off never delay the next one.
                        iLastShakeTime = nowTime
                        Log.e("sensor", "摇一摇！" + System.currentTimeMillis())
                        mediaPlayer.start()
                        SendDataMethod("CMD_NAME_SHAKE_OPEN", false, false)
                    }
                }
            }
        })
        //获取前几次的数据
        initData2()
    }
}
