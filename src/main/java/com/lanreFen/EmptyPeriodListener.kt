/*
 * Implements AreaAddWindowHint.PeriodListener with handlers that ignore both refresh and cancel
 * events.
 */
package com.lanreFen

import com.lanreFen.myView.AreaAddWindowHint

class EmptyPeriodListener : AreaAddWindowHint.PeriodListener {
    override fun refreshListener(msg: String?) {
    }

    override fun cancelListener() {
    }
}
