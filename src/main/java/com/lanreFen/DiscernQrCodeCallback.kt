package com.lanreFen

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

/**
 * Failures and non-200 codes only show a toast. Only code 200 moves on to dialogChoiceShare with
 * the scanned device's iotId.
 */
class DiscernQrCodeCallback(val activity: MainCtrActivity,val iotId: String) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        activity.showToast(e.message)
    }
    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        val code = response.code
        val msg = response.localizedMsg
        if(code != 200){
            activity.showToast(msg)
        }else{
            // The iotId travels with this callback into the posted task.
            activity.handler.post(DiscernQrCodeSuccessTask(this))
        }
    }

}
