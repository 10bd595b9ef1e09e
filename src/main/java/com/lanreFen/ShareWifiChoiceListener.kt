/*
 * Saves the index of the dialog item that was clicked into the supplied Ref.IntRef.
 */
package com.lanreFen

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

class ShareWifiChoiceListener(private val choices: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        choices.element = which
    }
}
