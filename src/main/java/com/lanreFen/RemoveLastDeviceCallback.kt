/*
 * Handles the reply to a removal request made before binding a value under a key. Errors only show
 * a toast, and code 200 posts RemoveLastDeviceSuccessTask, which starts the bind.
 */
package com.lanreFen

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

class RemoveLastDeviceCallback(val activity: MainCtrActivity,val value: String,val key: String) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        // Failures here leave loadingDialog and sureShareList unchanged.
        activity.showToast(e.message)
    }

    override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
        val code = response.code
        val msg = response.localizedMsg
        if (code != 200) {
            activity.showToast(msg)
        } else {
            activity.handler.post(RemoveLastDeviceSuccessTask(this))
        }
    }

}
