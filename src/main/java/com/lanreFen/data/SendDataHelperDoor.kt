/*
 * Sends a hex-string command to one device, over BLE or through DemoApplication's remote send,
 * depending on strNowCtrType, and broadcasts start, stop and timeout intents tagged with a device
 * ID. The companion object holds one shared instance. StartSendData either sends once or starts
 * runnableSend, which resends on mHandler every 5 s until the count runs out. For BLE, call
 * initBLEServiceInfo before sending so the service and characteristic UUIDs are set.
 */
package com.lanreFen.data

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.gson.Gson
import com.inuker.bluetooth.ClientManager
import com.inuker.bluetooth.NEWBLE.NetworkUtils
import com.inuker.bluetooth.library.Code
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import java.util.UUID
import kotlin.jvm.JvmStatic

class SendDataHelperDoor(context: Context) {
	internal var strSendData = ""
	/**
	 * Handler() binds to the Looper of the thread that builds the instance, so retries run on that
	 * thread.
	 */
	internal var mHandler = Handler()
	internal var gson = Gson()
	private val TAG = "SendDataHelper"

	var strDeviceID = ""
	var isShowDialog = true
	var mContext: Context? = null

	//最大发送次数
	internal var iMaxSendCount = 2
	//已经发送的次数
	internal var iSendCount = 0

	var mService: UUID? = null
	var mCharacterWrite: UUID? = null

	private val runnableSend: Runnable = object : Runnable {
		override fun run() {
			// With iMaxSendCount 2, the runs at 0 s and 5 s each send once. The run at 10 s finds
			// the count at 2, so it broadcasts the timeout and does not repost.
			if (iSendCount < iMaxSendCount) {
				iSendCount++
				startSendDataByID()
				mHandler.postDelayed(this, 5000)
			} else {
				// Both branches broadcast the same timeout intent; only the log text differs.
				if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
					ALog.e(TAG, "$strDeviceID，BLE数据发送超时！")
					mContext?.sendBroadcast(Intent("COMMAND_SEND_TIMEOUT").putExtra("DEVICE_ID", strDeviceID))
				} else {
					ALog.e(TAG, "$strDeviceID，WIFI数据发送超时！")
					mContext?.sendBroadcast(Intent("COMMAND_SEND_TIMEOUT").putExtra("DEVICE_ID", strDeviceID))
				}
			}
		}
	}

	private fun startSendDataByID() {
		if (DemoApplication.getInstance().strNowCtrType == "BLE_CTR") {
			if (isShowDialog) {
				mContext?.sendBroadcast(Intent("COMMAND_SEND_START").putExtra("DEVICE_ID", strDeviceID))
			}

			ALog.e(TAG, "$strDeviceID，蓝牙，发送数据:" + strSendData)
			// The write uses the UUIDs and MAC set by initBLEServiceInfo.
			val data = NetworkUtils.hexStringToBytes(strSendData)
			ClientManager.getClient().write(strDeviceID, mService, mCharacterWrite, data, mWriteRsp)

		} else {

			if (isShowDialog) {
				// The remote start broadcast carries strNowIotID rather than strDeviceID.
				mContext?.sendBroadcast(Intent("COMMAND_SEND_START").putExtra("DEVICE_ID", DemoApplication.getInstance().strNowIotID))
			}
			ALog.e(TAG, "$strDeviceID，远程，发送数据：$strSendData")
			DemoApplication.getInstance().startSendDataByID(strDeviceID, strSendData)
		}
	}

	fun StartSendData(strDeviceID: String, strData: String, isShowDialog: Boolean, isTimeOut: Boolean) {
		this.strDeviceID = strDeviceID
		this.strSendData = strData
		// Cancelling and resetting the count makes a new command replace any retry cycle still
		// pending.
		mHandler.removeCallbacks(runnableSend)
		iSendCount = 0
		this.isShowDialog = isShowDialog
		if (isTimeOut) {
			mHandler.post(runnableSend)
		} else {
			// Without a timeout, the command is sent once, with no retry and no timeout broadcast.
			startSendDataByID()
		}
	}

	fun StopSend() {
		isShowDialog = true
		mHandler.removeCallbacks(runnableSend)
		mContext?.sendBroadcast(Intent("COMMAND_SEND_STOP").putExtra("DEVICE_ID",strDeviceID))

	}

	private val mWriteRsp: BleWriteResponse = object : BleWriteResponse {
		override fun onResponse(code: Int) {
			// This only logs. The retry cycle ends only through StopSend or the timeout.
			if (code == Code.REQUEST_SUCCESS) {
				Log.e(TAG, "BLE,数据发送成功！")
			} else {
				Log.e(TAG, "BLE,数据发送失败！code：" + Code.toString(code))
			}
		}
	}

	fun initBLEServiceInfo(mService: UUID, mCharacterWrite: UUID, strDeviceMac: String) {
		this.mService = mService
		this.mCharacterWrite = mCharacterWrite
		// For BLE, strDeviceID holds the MAC that the write targets.
		this.strDeviceID = strDeviceMac
	}

	fun unInitBLEServiceInfo() {
		this.mService = null
		this.mCharacterWrite = null
		this.strDeviceID = ""
	}

	companion object {
		private var sendDataHelper: SendDataHelperDoor? = null

		@JvmStatic
		fun sharedInstance(context: Context): SendDataHelperDoor {
			// The first caller's context is kept, and contexts passed later are ignored.
			if (sendDataHelper == null) {
				sendDataHelper = SendDataHelperDoor(context)
			}

			return sendDataHelper!!
		}
	}

	init {
		mContext = context
	}
}
