/*
 * Handles the server's reply to a request that binds a nickname value to a device key. Success and
 * retries are handed to the activity's handler as tasks, while a non-200 code is reported at once.
 */
package com.lanreFen

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

class BindLocationByNickNameCallback(val activity: MainCtrActivity,val value: String, val key: String) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        // A failure waits 2000 ms, then BindNickNameFailureTask either retries with the same value
        // and key or gives up.
        activity.handler.postDelayed(BindNickNameFailureTask(this,e),2000)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        val code = response.code
        val msg = response.localizedMsg
        if (code != 200) {
            activity.showToast(msg)
            activity.loadingDialog.dismiss()
            // The check on size keeps removeAt(0) from throwing on an empty list.
            if (activity.sureShareList.size > 0) activity.sureShareList.removeAt(0)
            activity.SureShareDialog()
        } else {
            activity.handler.post(BindNickNameSuccessTask(this))
        }
    }
}
