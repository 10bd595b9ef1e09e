package com.lanreFen.controlInfo

import android.support.v4.app.Fragment

/**
 * 页面基类
 */
open class BaseFragment : Fragment()
