/*
 * PagerAdapter whose page objects are the views themselves. instantiateItem adds the view at that
 * position and returns it, isViewFromObject compares by identity, and destroyItem removes the view
 * again by position.
 */
package com.lanreFen.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * 页面列表适配器：每页就是列表里的一个View
 */
class MyPagerAdapter(internal var list: ArrayList<View>) : PagerAdapter() {
    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(list[position])
        return list[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view is found by position in list rather than through obj, so the list must not
        // change while pages are alive.
        container.removeView(list[position])
    }
}
