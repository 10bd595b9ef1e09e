/*
 * Handles the server's reply to an accept or refuse request for the device given by iotId. It
 * passes each outcome to the activity as a Runnable: failures and non-200 codes go to the handler,
 * and success goes to runOnUiThread.
 */
package com.lanreFen

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

class ReceiveOrRefuseCallback(val activity: MainCtrActivity,val accept: Boolean,val iotId: String) : IoTCallback {
    override fun onFailure(request: IoTRequest, e: Exception) {
        activity.handler.post(ReceiveOrRefuseFailureTask(this,e))
    }
    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        val code = response.code
        val msg = response.localizedMsg
        if (code != 200){
            // Unlike a refusal that succeeds, this path leaves the head of sureShareList in place.
            activity.handler.post(ReceiveOrRefuseMessageTask(this,msg))
        }else{
            activity.runOnUiThread(ReceiveOrRefuseSuccessTask(this))
        }
    }

}
