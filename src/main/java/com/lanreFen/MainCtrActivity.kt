package com.lanreFen

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.media.MediaPlayer
import android.view.View
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleMtuResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.lanreFen.data.ShakeUtils
import com.lanreFen.data.ShareNoticeInfoCache
import com.lanreFen.myView.ScanBLEWindowDialog
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.UUID

class MainCtrActivity:BaseActivity() , View.OnClickListener {

    //主界面上的管理菜单 缓存
    var shareNoticeInfoCache: ShareNoticeInfoCache? = null

    private var mShakeUtils: ShakeUtils? = null

    //上次摇一摇的时间
    private var iLastShakeTime: Long = 0

    private var iNotification: Int = 0

    private var iSetNickCount: Int = 0

    private var mediaPlayer: MediaPlayer? = null

    private var view1: View? = null

    private var view2: View? = null

    /**
     * val fixes only the list reference; views can still be added or removed.
     */
    private val pagerList = ArrayList<View>()

    var errorDialog: AlertDialog? = null

    //BLE操作 密码
    private lateinit var strCtrPwd: String

    //当前点击的 属于已经绑定的门 编号
    private var strNowCtrDoorNumber: String? = null

    companion object {
        /**
         * Lateinit with no value here, so getInstance throws UninitializedPropertyAccessException
         * until an instance has been assigned to it.
         */
        lateinit var mainCtrActivity: MainCtrActivity
        fun getInstance(): MainCtrActivity {
            return mainCtrActivity
        }

    }
    private var COUNTS = 5 // 点击次数
    /**
     * 3 * 1000 is computed as Int and then widened, giving 3000L.
     */
    private val DURATION: Long = (3 * 1000).toLong() // 规定有效时间
    /**
     * Starts null, so it must be created or null-checked before any use.
     */
    private var mHits: LongArray? = null

    //绑定的门 列表
    private var bindHashMap: HashMap<String, String> = HashMap()

    /**
     * These lateinit strings throw UninitializedPropertyAccessException if read before their first
     * assignment, unlike the nullable fields, which default to null.
     */
    private lateinit var strWillBindNumber: String
    private lateinit var strNowBLEDeviceMAC: String
    private lateinit var strBLENewCtrPwd: String

    //点绑定跳转到   pager1  或者pager0
    var pageChange:PageChange? = null
    interface PageChange{
        fun change(i:Int)
    }
    var checkDoorByNumber:CheckDoorByNumber? = null
    interface CheckDoorByNumber{
        fun check(strNumber:String,iTypeInt:Int)
     }

        private var mSearchResponse: SearchResponse? = null
        private var mConnectStatusListener: BleConnectStatusListener? = null

        //蓝牙 重连—— 检验是否已经重连的 标志变量
        private var ReConnectRunable: Runnable? = null

        //蓝牙重连的条件 ，蓝牙连接 成功状态 监听
        private var blNowBLEConnectState: Boolean = false
        /**
         * All three flags start false, so anything they guard stays off until set.
         */
        private var isAutoReConnect: Boolean = false
        private var isFirstAutoConfig: Boolean = false
        private var isShowDialog: Boolean = false

        //蓝牙扫描 dialog
        private lateinit var scanBLEWindowDialog: ScanBLEWindowDialog
        private lateinit var scanBLEDialogListener: ScanBLEWindowDialog.PeriodListener
        private lateinit var mMtuResponse: BleMtuResponse


        /**
         * Lateinit as well: reading any of these before assignment throws rather than yielding
         * null.
         */
        private lateinit var UUID_BY_SERVER_3432: String//服务器 通信 服务 对应的UUID
        private lateinit var UUID_BY_READ_3432: String//设备上报特征值的 特征UUID
        private lateinit var UUID_BY_WRITE_3432: String//APP写值到设备的特征UUID
        private lateinit var UUID_BY_AUTH_PWD_CHECK: String//使用出厂密码 去校验APP是否合法 的特征UUID
        private lateinit var UUID_BY_CHANGE_PWD: String//修改密码 的特征UUID
        private lateinit var mNotifyRsp: BleNotifyResponse
        private lateinit var mWritePwdRsp: BleWriteResponse

        private var mService: UUID? = null
        private var mCharacterRead: UUID? = null
        private var mCharacterWrite: UUID? = null
        private var mCharacterAutoPwd: UUID? = null
        private var mCharacterChangePwd: UUID? = null


    //wifi 扫描
        private lateinit var wifiDeviceList: ArrayList<DeviceInfoBean>

        private lateinit var deleteBindListener: View.OnLongClickListener

        private lateinit var timerAutoOpen: Timer
        private var iPeriod: Long = 0
        private var strShareBleCtrPwd: String? = null


    //广播通知 点击绑定了
    private lateinit var broadcastReceiver: BroadcastReceiver

    private var strWifiBindMac: String? = null
    private var strNowSendData: String? = null
    private var sureShareList: ArrayList<ShareNoticeInfoCache.DataBean>? = null


    /**
     * A HashMap keeps one value per key, so putting an existing key replaces its old value, and
     * iteration order is not guaranteed.
     */
    private var iotAndMacHashMap: HashMap<String, String> = HashMap()

}
