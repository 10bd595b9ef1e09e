/*
 * ListView adapter over SearchResult items, showing each item's name and address. updateList swaps
 * in a whole new list and redraws.
 */
package com.lanreFen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.inuker.bluetooth.library.search.SearchResult

/**
 * 扫描到的蓝牙设备列表适配器（名称 + MAC）
 */
class ScanBLESelectAdapter(internal var list: List<SearchResult>, internal var con: Context) : BaseAdapter() {
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when one is given and inflates item_scan_ble otherwise. The two
        // TextViews are looked up again on every call.
        val view = convertView ?: LayoutInflater.from(con).inflate(R.layout.item_scan_ble, parent, false)
        view.findViewById<TextView>(R.id.tvName).text = list[position].name
        view.findViewById<TextView>(R.id.tvMac).text = list[position].address
        return view
    }

    fun updateList(li: List<SearchResult>) {
        // The list reference is replaced without copying, so later changes the caller makes to li
        // appear on the next redraw.
        list = li
        notifyDataSetChanged()
    }
}
