/*
 * Sends a command string to the current device and resends it on a timer until a caller stops it
 * or the retry limit is reached. When the application's control type is "BLE_CTR", the hex string
 * is turned into bytes and written to the configured BLE characteristic; otherwise it goes through
 * the application's remote send. StartSendData resets the counter and posts runnableSend. That
 * runnable sends, then re-posts itself every 5 seconds, and when the count is used up it
 * broadcasts COMMAND_SEND_TIMEOUT. StopSend cancels the loop. The BLE fields must be set before a
 * BLE send.
 */
package com.lanreFen.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.ilop.demo.DemoApplication
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean
import com.google.gson.Gson
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.search.SearchResult

import java.util.UUID

class SendDataHelper(context: Context) {
    //region 有关蓝牙发送
    var bleDevice: SearchResult? = null
    /**
     * mService and mCharacterWrite are passed to each BLE write; mCharacterRead is not used in
     * this class.
     */
    var mService: UUID? = null
    var mCharacterRead: UUID? = null
    var mCharacterWrite: UUID? = null
    //endregion

    //Wifi设备
    var wifiDevice : DeviceInfoBean? = null

    //region 有关发数据
    var mContext: Context? = null
    internal var strSendData: String = ""
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the helper, so the
     * first sharedInstance call must run on a thread that has one.
     */
    internal var mHandler: Handler = Handler()
    internal var gson = Gson()

    //是否显示转圈的标识
    var isShowDialog = true

    //发送指令次数
    internal var iSendCount = 0
    /**
     * With 3, sends happen at 0 s, 5 s and 10 s; at 15 s the runnable finds iSendCount == 3 and
     * broadcasts the timeout instead.
     */
    internal var iMaxSendCount = 3

    private val runnableSend = object : Runnable {
        override fun run() {
            if (iSendCount < iMaxSendCount) {
                ++iSendCount
                startSendDataByID()

                //延时5S后再次发送数据，有反馈就不在进行后续循环发送了
                mHandler.postDelayed(this, 5000)
            } else {
                // The transport is read again at timeout time, so the DEVICE_ID reported follows
                // the current control type, not the one in use when sending began.
                if (DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR")) {
                    ALog.e(TAG, "${bleDevice?.address}，数据发送超时！")
                    mContext?.let {
                        it.sendBroadcast(
                            Intent(
                                "COMMAND_SEND_TIMEOUT"
                            ).putExtra(
                                "DEVICE_ID",
                                bleDevice?.address
                            )
                        )
                    }

                } else {
                    ALog.e(TAG, "${wifiDevice?.deviceName}，数据发送超时！")
                    mContext?.let {
                        it.sendBroadcast(
                            Intent(
                                "COMMAND_SEND_TIMEOUT"
                            ).putExtra(
                                "DEVICE_ID",
                                DemoApplication.getInstance().strNowIotID
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Only logs the result: a failed write neither stops nor speeds up the retry loop.
     */
    private val mWriteRsp = BleWriteResponse { code ->
        if (code == Code.REQUEST_SUCCESS) {
            Log.e(TAG, "BLE,数据发送成功！")
        } else
            Log.e(TAG, "BLE,数据发送失败！code：" + Code.toString(code))
    }
    //endregion

    companion object {
        private var TAG = "SendDataHelper"

        //表示当前正在发送数据的设备
        @JvmField
        var NowDeviceAddress = 0

        @JvmField
        var NowCtrID = ""

        @SuppressLint("StaticFieldLeak")
        private lateinit var sendDataHelper: SendDataHelper

        @JvmStatic
        fun sharedInstance(context: Context): SendDataHelper {
            // Only the first caller's context is kept; later calls get the same instance and their
            // context is ignored.
            if (!this::sendDataHelper.isInitialized)
                sendDataHelper = SendDataHelper(context)

            return sendDataHelper
        }
    }

    init {
        this.mContext = context

    }

    /**
     * Makes one attempt per call; retries and timing belong to runnableSend.
     */
    private fun startSendDataByID() {
        if (DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR")) {
            if (isShowDialog)
                mContext?.sendBroadcast(
                    Intent(
                        "COMMAND_SEND_START"
                    ).putExtra(
                        "DEVICE_ID",
                        bleDevice?.address
                    )
                )

            ALog.e(TAG, "${bleDevice?.address}，蓝牙，发送数据:" + strSendData)
            // strSendData must be a hex string for the BLE path.
            var bytesData: ByteArray = NetworkUtils.hexStringToBytes(strSendData)
            ClientManager.getClient().write(
                bleDevice?.address,
                mService,
                mCharacterWrite,
                bytesData,
                mWriteRsp
            )

        } else {
            if (isShowDialog)
                mContext?.sendBroadcast(
                    Intent(
                        "COMMAND_SEND_START"
                    ).putExtra(
                        "DEVICE_ID",
                        DemoApplication.getInstance().strNowIotID
                    )
                )

            ALog.e(TAG, "${DemoApplication.getInstance().strNowIotID}，远程，发送数据：" + strSendData)
            DemoApplication.getInstance().startSendData(strSendData)
        }
    }


    /**
     * desc 开始发送数据，会反复（3）发送命令，是否有数据反馈需手动停止
     *
     * @param[strData]     要发送的数据
     */
    fun StartSendData(strData: String) {
        isShowDialog = true
        // Cancels any loop still pending, so a new command restarts the count instead of running
        // two loops at once.
        mHandler.removeCallbacks(runnableSend)
        strSendData = strData
        iSendCount = 0
        mHandler.post(runnableSend)
    }

    /**
     * Same as StartSendData(strData), but the caller picks whether COMMAND_SEND_START is
     * broadcast.
     */
    fun StartSendData(strData: String, isShowDialog: Boolean) {
        this.isShowDialog = isShowDialog

        mHandler.removeCallbacks(runnableSend)

        strSendData = strData
        iSendCount = 0

        mHandler.post(runnableSend)
    }

    /**
     * desc 停止发送数据
     */
    fun StopSend() {
        // Restores the default so the next send shows the progress broadcast unless the caller
        // turns it off again.
        isShowDialog = true
        mHandler.removeCallbacks(runnableSend)
        // DEVICE_ID names the device as COMMAND_SEND_START did: the BLE address or the IoT id.
        mContext?.sendBroadcast(
            Intent(
                "COMMAND_SEND_STOP"
            ).putExtra(
                "DEVICE_ID",
                if (DemoApplication.getInstance().strNowCtrType.equals("BLE_CTR")) bleDevice?.address
                else DemoApplication.getInstance().strNowIotID
            )
        )
    }
}
