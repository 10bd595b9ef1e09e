package com.lanreFen

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.lanreFen.adapter.MyPagerAdapter
import com.lanreFen.data.SendDataHelper
import com.lanreFen.myView.CustomViewPager
import java.util.UUID

class MainCtrActivity : BaseActivity(), View.OnClickListener {
    var iNotification: Int = 0

    var pagerList = ArrayList<View>()

    lateinit var bindHashMap: HashMap<String, String>
    lateinit var view1: View
    lateinit var view2: View


    var mService: UUID? = null
    lateinit var UUID_BY_SERVER_3432: String
    var mCharacterRead: UUID? = null
    lateinit var UUID_BY_READ_3432: String
    var mCharacterWrite: UUID? = null
    lateinit var UUID_BY_WRITE_3432: String
    var mCharacterAutoPwd: UUID? = null
    lateinit var UUID_BY_AUTH_PWD_CHECK: String
    var mCharacterChangePwd: UUID? = null
    lateinit var UUID_BY_CHANGE_PWD: String

    lateinit var strNowBLEDeviceMAC: String

    val pageChange = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }

    val checkDoorByNumber = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    // Looks up the pass-through service and its characteristics, then enables notifications
    private fun getProFileInfo(profile: BleGattProfile) {
        var isServerUUID = false
        var isReadUUID = false
        var isWriteUUID = false
        var isAutoPwdUUID = false
        var isChangePwdUUID = false

        // Only the first service that matches is scanned. The break stops the loop there, so
        // characteristics under any later service with the same UUID are never considered.
        loop@ for (service in profile.services) {
            // UUID.toString() yields lowercase hex, so the match ignores case to accept configured
            // strings written in either case.
            if (service.uuid.toString().equals(UUID_BY_SERVER_3432, ignoreCase = true)) {
                isServerUUID = true
                mService = service.uuid
                // The helper is given the same service UUID, so its writes target the service
                // found here.
                SendDataHelper.sharedInstance(mContext).mService = service.uuid


                // A characteristic that matches more than one configured string only fills the
                // first branch it hits. A repeated UUID overwrites the earlier match.
                for (character in service.characters) {
                    if (character.uuid.toString().equals(UUID_BY_READ_3432, ignoreCase = true)) {
                        mCharacterRead = character.uuid
                        isReadUUID = true
                    } else if (character.uuid.toString().equals(UUID_BY_WRITE_3432, ignoreCase = true)) {
                        mCharacterWrite = character.uuid
                        isWriteUUID = true
                    } else if (character.uuid.toString().equals(UUID_BY_AUTH_PWD_CHECK, ignoreCase = true)) {
                        mCharacterAutoPwd = character.uuid
                        isAutoPwdUUID = true
                    } else if (character.uuid.toString().equals(UUID_BY_CHANGE_PWD, ignoreCase = true)) {
                        mCharacterChangePwd = character.uuid
                        isChangePwdUUID = true
                    }
                }

                break@loop
            }
        }

        // Every failed check tears down the same way: dismiss the dialog, disconnect and show a
        // toast. Checks run in the order service, read, write, auth, change-password, so only the
        // first missing one is reported.
        if (!isServerUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.weizhaodao_touchuan))
            return
        }

        if (!isReadUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isReadUUID = " + isReadUUID)
            return
        }
        if (!isWriteUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isWriteUUID = " + isWriteUUID)
            return
        }
        if (!isAutoPwdUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isAutoPwdUUID = " + isAutoPwdUUID)
            return
        }
        if (!isChangePwdUUID) {
            loadingDialog.dismiss()
            ClientManager.getClient().disconnect(strNowBLEDeviceMAC)
            showToast(getString(R.string.tongdao_buwanzheng) + ",isChangePwdUUID = " + isChangePwdUUID)
            return
        }

        // Set to 1 before notify() so that mNotifyRsp treats the next success as the first
        // subscription. Notification is enabled on the change-password characteristic, not the
        // read one.
        iNotification = 1
        ClientManager.getClient().notify(strNowBLEDeviceMAC, mService, mCharacterChangePwd, mNotifyRsp)

    }

    // Fills the settings page with the version and the stored command values
    private fun initData2() {
        val tvVerInfo = view2.findViewById<TextView>(R.id.tvVerInfo)
        tvVerInfo.text = getVersionName() + " " + getString(R.string.zhengshi_banben)


        val tvValue1 = view2.findViewById<TextView>(R.id.tvValue1)
        // The stored text is shown as is with a "0x" prefix added; nothing is parsed or converted
        // here.
        tvValue1.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_UP")
        val tvValue2 = view2.findViewById<TextView>(R.id.tvValue2)
        tvValue2.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_DOWN")
        val tvValue3 = view2.findViewById<TextView>(R.id.tvValue3)
        tvValue3.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_LOCK")
        val tvValue4 = view2.findViewById<TextView>(R.id.tvValue4)
        tvValue4.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_STOP")
        val tvValue5 = view2.findViewById<TextView>(R.id.tvValue5)
        tvValue5.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_AUTO_OPEN")
        val tvValue6 = view2.findViewById<TextView>(R.id.tvValue6)
        tvValue6.text = "0x" + DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_SHAKE_OPEN")
        val tvValue7 = view2.findViewById<TextView>(R.id.tvValue7)
        tvValue7.text = DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_TITLE").toString()

        val rlSet1 = view2.findViewById<RelativeLayout>(R.id.rlSet1)
        // Each row's tag holds the preference key that its value above was read from.
        rlSet1.tag = "CMD_NAME_UP"
        val rlSet2 = view2.findViewById<RelativeLayout>(R.id.rlSet2)
        rlSet2.tag = "CMD_NAME_DOWN"
        val rlSet3 = view2.findViewById<RelativeLayout>(R.id.rlSet3)
        rlSet3.tag = "CMD_NAME_LOCK"
        val rlSet4 = view2.findViewById<RelativeLayout>(R.id.rlSet4)
        rlSet4.tag = "CMD_NAME_STOP"
        val rlSet5 = view2.findViewById<RelativeLayout>(R.id.rlSet5)
        rlSet5.tag = "CMD_NAME_AUTO_OPEN"
        val rlSet6 = view2.findViewById<RelativeLayout>(R.id.rlSet6)
        rlSet6.tag = "CMD_NAME_SHAKE_OPEN"
    }

    private fun initDataByType() {
        // Cleared and refilled so the map holds exactly the four bind keys with their current
        // stored values. bindHashMap must be assigned before this runs, or the lateinit access
        // throws.
        bindHashMap.clear()
        val strDoorBind1 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND1")
        val strDoorBind2 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND2")
        val strDoorBind3 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND3")
        val strDoorBind4 = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_BIND4")
        bindHashMap.put("STR_DOOR_BIND1", strDoorBind1)
        bindHashMap.put("STR_DOOR_BIND2", strDoorBind2)
        bindHashMap.put("STR_DOOR_BIND3", strDoorBind3)
        bindHashMap.put("STR_DOOR_BIND4", strDoorBind4)
        // Only "BLE_CTR" and "WIFI_CTR" change the UI. Any other value leaves the icon and row
        // visibility as inflated and skips both ChikcBlue() and getShareInfo().
        if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
            findViewById<ImageView>(R.id.imgConnectType).setImageResource(R.drawable.img_state_ble)
            ChikcBlue()
            // 云端分享管理
            view2.findViewById<RelativeLayout>(R.id.rlShareManageWIFI).setVisibility(View.GONE)
            // 智能自动开门/智能自动落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoOpen).setVisibility(View.VISIBLE)
            // 摇控开门/摇控落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoShake).setVisibility(View.VISIBLE)
            // 遥控对码
            view2.findViewById<RelativeLayout>(R.id.rlYaoKongDuiMa).setVisibility(View.VISIBLE)
            view2.findViewById<RelativeLayout>(R.id.rlSet0).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.imgScan).setVisibility(View.VISIBLE)

        } else if (DemoApplication.getInstance().strNowCtrType == "WIFI_CTR") {
            findViewById<ImageView>(R.id.imgConnectType).setImageResource(R.drawable.img_state_wifi)
            // 云端分享管理
            view2.findViewById<RelativeLayout>(R.id.rlShareManageWIFI).setVisibility(View.VISIBLE)
            // 智能自动开门/智能自动落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoOpen).setVisibility(View.GONE)
            // 摇控开门/摇控落锁
            view2.findViewById<RelativeLayout>(R.id.rlAutoShake).setVisibility(View.GONE)
            // 遥控对码
            view2.findViewById<RelativeLayout>(R.id.rlYaoKongDuiMa).setVisibility(View.GONE)
            view2.findViewById<RelativeLayout>(R.id.rlSet0).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.imgScan).setVisibility(View.GONE)
            getShareInfo()
        }

    }


    private fun initUI() {
        val inflater = layoutInflater
        // Inflated with a null parent because the pager adapter attaches the pages. With no root,
        // the layout params of each layout's root element are not applied.
        view1 = inflater.inflate(R.layout.view_pager_one, null)
        view2 = inflater.inflate(R.layout.view_pager_two, null)


        pagerList.add(view1)
        pagerList.add(view2)
        // Page 0 is view1 (door control) and page 1 is view2 (settings). The list order decides
        // which page each index shows.
        findViewById<CustomViewPager>(R.id.viewPager).adapter = MyPagerAdapter(pagerList)
        findViewById<CustomViewPager>(R.id.viewPager).setOnPageChangeListener(pageChange)
        findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
        findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(true)


        val tvTitleName = findViewById<TextView>(R.id.tvTitleName)
        tvTitleName.text = DemoApplication.getInstance().getStringValueBySharedPreferences("CMD_NAME_TITLE")

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgScan).setOnClickListener(this)
        findViewById<TextView>(R.id.tvControl).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSet).setOnClickListener(this)

    }

    private fun initUI1() {
        // All four door labels share one listener, so a handler can only tell them apart by the
        // clicked view.
        view1.findViewById<TextView>(R.id.tvDoor1).setOnClickListener(checkDoorByNumber)
        view1.findViewById<TextView>(R.id.tvDoor2).setOnClickListener(checkDoorByNumber)
        view1.findViewById<TextView>(R.id.tvDoor3).setOnClickListener(checkDoorByNumber)
        view1.findViewById<TextView>(R.id.tvDoor4).setOnClickListener(checkDoorByNumber)

        val tvDoor1 = view1.findViewById<TextView>(R.id.tvDoor1)
        tvDoor1.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME1")
        val tvDoor2 = view1.findViewById<TextView>(R.id.tvDoor2)
        tvDoor2.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME2")
        val tvDoor3 = view1.findViewById<TextView>(R.id.tvDoor3)
        tvDoor3.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME3")
        val tvDoor4 = view1.findViewById<TextView>(R.id.tvDoor4)
        tvDoor4.text = DemoApplication.getInstance().getStringValueBySharedPreferences("STR_DOOR_NAME4")


        view1.findViewById<ImageView>(R.id.imgUp).setOnClickListener(this)
        view1.findViewById<ImageView>(R.id.imgDown).setOnClickListener(this)
        view1.findViewById<ImageView>(R.id.imgLock).setOnClickListener(this)
        view1.findViewById<ImageView>(R.id.imgStop).setOnClickListener(this)

    }

    val mNotifyRsp = object : BleNotifyResponse {
        override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
        }

        override fun onResponse(code: Int) {

            // State 1 moves to 2 and sends the account frame with an empty second argument once;
            // later successes in state 2 send nothing more. Failures are reported only in state 2,
            // after that send.
            if (code == REQUEST_SUCCESS) {
                if (iNotification == 1) {
                    iNotification = 2
                    SendDataHelper.sharedInstance(mContext).sendDataAccount(strNowBLEDeviceMAC, "")
                }
            } else {
                if (iNotification == 2) {
                    loadingDialog.dismiss()
                    showToast(getString(R.string.tongdao_buwanzheng) + ",code = " + code)
                }

            }
        }
    }
}
