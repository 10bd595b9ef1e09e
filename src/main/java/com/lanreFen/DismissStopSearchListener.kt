/*
 * Stops the Bluetooth client's ongoing device search whenever a dialog using this listener closes.
 */
package com.lanreFen

import android.content.DialogInterface

import com.inuker.bluetooth.ClientManager

object DismissStopSearchListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        ClientManager.getClient().stopSearch()
    }
}
